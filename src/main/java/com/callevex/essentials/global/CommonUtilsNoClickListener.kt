/*
 * Click handler that reports a no answer by calling onDialogYesNoClick(false). It does not dismiss
 * any dialog itself.
 */
package com.callevex.essentials.global

import android.view.View

import com.callevex.essentials.interfaces.OnDialogYesNoClick

class CommonUtilsNoClickListener(private val listener: OnDialogYesNoClick) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        listener.onDialogYesNoClick(false)
    }
}
