/*
 * Two overloads, one taking an Int count and one a Boolean; WorkoutFeedBackAdapter calls the
 * Boolean one.
 */
package com.callevex.essentials.interfaces

interface OnWorkoutDialogClick {
    fun onWorkoutDialogClick(buttonCountClick: Int, isFrom: String, reason: String)

    fun onWorkoutDialogClick(isPositive: Boolean, isFrom: String, reason: String)
}
