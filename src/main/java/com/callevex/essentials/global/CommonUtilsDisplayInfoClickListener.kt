/*
 * Click handler that dismisses the dialog passed in at construction, whichever view was clicked.
 */
package com.callevex.essentials.global

import android.app.Dialog
import android.view.View

class CommonUtilsDisplayInfoClickListener(private val dialogInfo: Dialog) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        dialogInfo.dismiss()
    }
}
