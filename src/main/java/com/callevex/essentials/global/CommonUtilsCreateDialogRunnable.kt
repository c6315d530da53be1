/*
 * Singleton Runnable whose run does nothing, whether it is posted or called directly.
 */
package com.callevex.essentials.global

object CommonUtilsCreateDialogRunnable :
    Runnable {
    override fun run() {
    }
}
