/*
 * Single-method callback that passes its implementer one Int position value.
 */
package com.callevex.essentials.interfaces

interface OnClick {
    fun onClick(position: Int)
}
