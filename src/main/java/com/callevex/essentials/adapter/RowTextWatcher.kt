package com.callevex.essentials.adapter

import android.text.Editable
import android.text.TextWatcher

/**
 * Hands each edit of a row's EditText to onText, for the adapters whose rows write answers back
 * into their list.
 */
class RowTextWatcher(val onText: (String) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        onText(s.toString())
    }
}
