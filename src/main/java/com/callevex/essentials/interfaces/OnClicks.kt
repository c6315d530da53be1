/*
 * Single-method callback, separate from OnClick, that delivers one Int position.
 */
package com.callevex.essentials.interfaces

interface OnClicks {
    fun onClicks(position: Int)
}
