/*
 * Re-shows a toast on every countdown tick and cancels it when the countdown ends. For example,
 * 5000 ms with a 1000 ms interval re-shows it about once a second. CommonUtils.isCountDownRunning
 * is set true while ticking and false after finishing.
 */
package com.callevex.essentials.global

import android.app.Activity
import android.os.CountDownTimer
import android.widget.Toast

class CommonUtilsToastCountDownTimer(
  private val cnt: Activity,
  private val toast: Toast,
  duration: Int,
  millisInFuture: Long,
  countDownInterval: Long
) :
  CountDownTimer(millisInFuture, countDownInterval) {
  override fun onTick(millisUntilFinished: Long) {
    // The flag below is still set even when the toast is skipped.
    if (!cnt.isFinishing) {
      toast.show()
    }
    CommonUtils.isCountDownRunning = true
  }

  override fun onFinish() {
    toast.cancel()
    CommonUtils.isCountDownRunning = false
  }
}
