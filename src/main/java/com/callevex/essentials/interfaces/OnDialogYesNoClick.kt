/*
 * Single-method callback that reports one Boolean, named isPositive, to its implementer.
 */
package com.callevex.essentials.interfaces

interface OnDialogYesNoClick {
    fun onDialogYesNoClick(isPositive: Boolean)
}
