/*
 * Reports choice 2 with Constant.RESUME_WORKOUT and empty text. The sibling listeners pass 1 and
 * 3, which is how the choices are told apart.
 */
package com.callevex.essentials.global

import android.view.View

import com.callevex.essentials.interfaces.OnWorkoutDialogClick

class CommonUtilsResumeWorkoutSecondClickListener(private val listener: OnWorkoutDialogClick) :
  View.OnClickListener {
  override fun onClick(view: View?) {
    listener.onWorkoutDialogClick(2, Constant.RESUME_WORKOUT, "")
  }
}
