/*
 * Single-method callback that hands its implementer one Int position value.
 */
package com.callevex.essentials.interfaces

interface OnNotificationClick {
    fun onNotificationClick(position: Int)
}
