// Stand-in for Stripe's Android SDK (billing is not rebuilt here): see Stripe.kt.
// The card checks are real: number (length and Luhn check digit), expiry and CVC.
package com.stripe.android.model

import java.util.Calendar

class Card private constructor(
    val number: String,
    val expMonth: Int?,
    val expYear: Int?,
    val cvc: String?
) {

    class Builder(
        private val number: String,
        private val expMonth: Int?,
        private val expYear: Int?,
        private val cvc: String?
    ) {
        fun build() = Card(number.filter { it.isDigit() || it.isLetter() }, expMonth, expYear, cvc?.trim())
    }

    fun validateCard(): Boolean = validateNumber() && validateExpiryDate() && validateCVC()

    fun validateNumber(): Boolean {
        if (number.length !in 12..19 || !number.all { it.isDigit() }) return false
        // Luhn: from the right, every second digit is doubled (less 9 above 9); the sum ends in 0.
        val sum = number.reversed().mapIndexed { i, c ->
            val d = c - '0'
            if (i % 2 == 1) (if (d * 2 > 9) d * 2 - 9 else d * 2) else d
        }.sum()
        return sum % 10 == 0
    }

    fun validateExpiryDate(): Boolean {
        val month = expMonth ?: return false
        val year = expYear ?: return false
        if (month !in 1..12) return false
        val now = Calendar.getInstance()
        val thisYear = now.get(Calendar.YEAR)
        return year > thisYear || (year == thisYear && month >= now.get(Calendar.MONTH) + 1)
    }

    fun validateCVC(): Boolean = cvc != null && cvc.length in 3..4 && cvc.all { it.isDigit() }
}
