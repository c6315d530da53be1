/*
 * Dismisses CommonUtils.qwDialog, then reports true with Constant.QUITE_WORKOUT and empty text, so
 * the listener runs after the dialog is closed.
 */
package com.callevex.essentials.global

import android.view.View

import com.callevex.essentials.interfaces.OnWorkoutDialogClick

class CommonUtilsQuiteWorkoutYesClickListener(private val listener: OnWorkoutDialogClick) :
  View.OnClickListener {
  override fun onClick(view: View?) {
    CommonUtils.qwDialog.dismiss()
    listener.onWorkoutDialogClick(true, Constant.QUITE_WORKOUT, "")
  }
}
