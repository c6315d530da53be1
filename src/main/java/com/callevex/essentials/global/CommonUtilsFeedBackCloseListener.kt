/*
 * Singleton click handler that only dismisses the dialog stored in CommonUtils.fBDialog.
 */
package com.callevex.essentials.global

import android.view.View

object CommonUtilsFeedBackCloseListener : View.OnClickListener {
    override fun onClick(view: View?) {
        CommonUtils.fBDialog.dismiss()
    }
}
