/*
 * Subclasses SimpleDateFormat, building a formatter from a pattern alone, with the default locale.
 */
package com.callevex.essentials.global

import android.annotation.SuppressLint
import java.text.SimpleDateFormat

@SuppressLint("SimpleDateFormat")
class CommonUtilsSortingDateSimpleFormat(value: String) :
    SimpleDateFormat(value)
