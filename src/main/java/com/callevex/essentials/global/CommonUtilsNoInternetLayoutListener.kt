/*
 * One-shot global layout listener for a snackbar view. On the first layout pass it gives the view
 * CommonUtils.DisableSwipeBehavior, if the view sits in a CoordinatorLayout, and then unregisters
 * itself.
 */
package com.callevex.essentials.global

import android.os.Build
import android.view.View
import android.view.ViewTreeObserver

import androidx.coordinatorlayout.widget.CoordinatorLayout

class CommonUtilsNoInternetLayoutListener(private val snackbarView: View?) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // The !! throws NullPointerException if a null view was passed in.
        val layoutParams = snackbarView!!.layoutParams
        if (layoutParams is CoordinatorLayout.LayoutParams) {
            layoutParams.behavior = CommonUtils.DisableSwipeBehavior()
            // Assigning the params back makes the view apply the new behavior.
            snackbarView.layoutParams = layoutParams
        }
        // Removing itself stops this from repeating on every later layout. API 16 added the newer
        // method name.
        if (Build.VERSION.SDK_INT >= 16) snackbarView.viewTreeObserver.removeOnGlobalLayoutListener(
            this
        ) else snackbarView.viewTreeObserver.removeGlobalOnLayoutListener(this)
    }
}
