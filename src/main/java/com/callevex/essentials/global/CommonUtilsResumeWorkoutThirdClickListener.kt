/*
 * Reports choice 3 with Constant.RESUME_WORKOUT and then dismisses CommonUtils.rwDialog. The
 * listener therefore runs while the dialog is still shown, and the choice 1 and 2 listeners never
 * dismiss it.
 */
package com.callevex.essentials.global

import android.view.View

import com.callevex.essentials.interfaces.OnWorkoutDialogClick

class CommonUtilsResumeWorkoutThirdClickListener(private val listener: OnWorkoutDialogClick) :
  View.OnClickListener {
  override fun onClick(view: View?) {
    listener.onWorkoutDialogClick(3, Constant.RESUME_WORKOUT, "")
    CommonUtils.rwDialog.dismiss()
  }
}
