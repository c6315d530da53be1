// Stand-in for Stripe's Android SDK (billing is not rebuilt here): see Stripe.kt.
package com.stripe.android.model

/** A card token as the payment service hands it back; its id goes to the app's server. */
class Token(val id: String)
