/*
 * Reports choice 1 with Constant.RESUME_WORKOUT and empty text. The sibling listeners pass 2 and
 * 3, which is how the choices are told apart.
 */
package com.callevex.essentials.global

import android.view.View

import com.callevex.essentials.interfaces.OnWorkoutDialogClick

class CommonUtilsResumeWorkoutFirstClickListener(private val listener: OnWorkoutDialogClick) :
  View.OnClickListener {
  override fun onClick(view: View?) {
    listener.onWorkoutDialogClick(1, Constant.RESUME_WORKOUT, "")
  }
}
