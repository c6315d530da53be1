/*
 * Snackbar action handler that calls CommonUtils.broadcastInternet using the context given at
 * construction.
 */
package com.callevex.essentials.global

import android.content.Context
import android.view.View

class CommonUtilsSomethingWrongSnackbarClickListener(private val context: Context) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        CommonUtils.broadcastInternet(context)
    }
}
