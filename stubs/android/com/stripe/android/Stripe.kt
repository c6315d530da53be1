// Stand-in for Stripe's Android SDK: billing is not rebuilt here. It makes no network call and
// answers unpaid: createToken always ends in onError, unless test code has set a payment
// processor (tests only; nothing in the app sets it).
package com.stripe.android

import android.content.Context
import com.stripe.android.model.Card
import com.stripe.android.model.Token

class Stripe(context: Context, publishableKey: String?) {

    init {
        // As the real SDK does, a missing or secret key is refused at once.
        require(!publishableKey.isNullOrEmpty()) { "Invalid Publishable Key: empty" }
        require(!publishableKey.startsWith("sk_")) { "Invalid Publishable Key: a secret key" }
    }

    fun createToken(card: Card, callback: TokenCallback) {
        val processor = paymentProcessor
        if (processor == null) {
            callback.onError(IllegalStateException("The payment service is not available"))
            return
        }
        try {
            callback.onSuccess(processor(card))
        } catch (e: Exception) {
            callback.onError(e)
        }
    }

    companion object {
        /** Turns a card into a token; null (the default) means unpaid. Set only by tests. */
        @Volatile
        var paymentProcessor: ((Card) -> Token)? = null
    }
}
