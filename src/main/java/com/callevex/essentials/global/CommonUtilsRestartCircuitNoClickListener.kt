/*
 * Reports false with Constant.RESTART_CIRCUIT and empty text to the listener. It dismisses no
 * dialog itself.
 */
package com.callevex.essentials.global

import android.view.View

import com.callevex.essentials.interfaces.OnWorkoutDialogClick

class CommonUtilsRestartCircuitNoClickListener(private val listener: OnWorkoutDialogClick) :
  View.OnClickListener {
  override fun onClick(view: View?) {
    listener.onWorkoutDialogClick(false, Constant.RESTART_CIRCUIT, "")
  }
}
