/*
 * LinearLayoutManager subclass that forwards context, orientation and reverseLayout to the
 * superclass and also stores an Activity.
 */
package com.callevex.essentials.global

import android.app.Activity
import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class CommonUtilsQuiteWorkoutLayoutManager(private val activity: Activity, context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

}
