package com.callevex.essentials.global

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View

class CommonUtilsPayNowClickListener(
  private val url: String,
  private val context: Activity,
  private val dialog: Dialog
) :
  View.OnClickListener {
  override fun onClick(v: View?) {
    // startActivity throws when no app can handle the URL, and that failure is swallowed here.
    try {
      val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
      context.startActivity(intent)
    } catch (e: Exception) {
      // the dialog is closed even if the link cannot be opened
    }
    dialog.dismiss()
  }
}
