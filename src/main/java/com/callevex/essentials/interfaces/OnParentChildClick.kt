/*
 * Callback that passes two indexes: a parent position, then a child position.
 */
package com.callevex.essentials.interfaces

interface OnParentChildClick {
    fun onParentChildClick(parentPosition: Int, childPosition: Int)
}
