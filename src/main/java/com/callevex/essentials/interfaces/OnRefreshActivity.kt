/*
 * Callback with a single no-argument method; implementers decide what it does.
 */
package com.callevex.essentials.interfaces

interface OnRefreshActivity {
    fun onRefreshActivity()
}
