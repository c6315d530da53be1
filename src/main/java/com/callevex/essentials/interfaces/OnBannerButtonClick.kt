/*
 * Single-method callback that hands its implementer one Int position.
 */
package com.callevex.essentials.interfaces

interface OnBannerButtonClick {
    fun onBannerButtonClick(position: Int)
}
