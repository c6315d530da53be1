/*
 * Callback that passes a String type together with an Int position.
 */
package com.callevex.essentials.interfaces

interface OnOtherButtonClick {
    fun onOtherButtonClick(type: String, position: Int)
}
