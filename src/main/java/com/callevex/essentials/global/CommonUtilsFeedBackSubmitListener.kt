/*
 * Reads the etFeedBack field inside CommonUtils.fBDialog on click. Empty input shows a short toast
 * and leaves the dialog open. Otherwise the dialog is dismissed and the entered text goes to the
 * listener with true and Constant.FEEDBACK.
 */
package com.callevex.essentials.global

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.Toast

import com.callevex.essentials.R
import com.callevex.essentials.interfaces.OnWorkoutDialogClick

class CommonUtilsFeedBackSubmitListener(
  private val context: Activity,
  private val listener: OnWorkoutDialogClick
) :
  View.OnClickListener {
  override fun onClick(view: View?) {
    val feedback: EditText = CommonUtils.fBDialog.findViewById(R.id.etFeedBack)
    if (CommonUtils.isEmpty(feedback)) CommonUtils.showToast(context, "Please enter text", Toast.LENGTH_SHORT)
    else {
      CommonUtils.fBDialog.dismiss()
      // The field is looked up again here, and the text is read after dismiss.
      listener.onWorkoutDialogClick(true, Constant.FEEDBACK, CommonUtils.fBDialog.findViewById<EditText>(R.id.etFeedBack).text.toString())
    }
  }
}
