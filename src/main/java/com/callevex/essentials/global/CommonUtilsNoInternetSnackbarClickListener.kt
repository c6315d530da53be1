/*
 * Snackbar action handler that calls CommonUtils.broadcastInternet with the context captured at
 * construction.
 */
package com.callevex.essentials.global

import android.content.Context
import android.view.View

class CommonUtilsNoInternetSnackbarClickListener(private val context: Context) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        CommonUtils.broadcastInternet(context)
    }
}
