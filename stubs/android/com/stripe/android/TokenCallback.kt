// Stand-in for Stripe's Android SDK (billing is not rebuilt here): see Stripe.kt.
package com.stripe.android

import com.stripe.android.model.Token

interface TokenCallback {
    fun onSuccess(token: Token)

    fun onError(error: Exception)
}
