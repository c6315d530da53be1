/*
 * Single-method callback that hands its implementer one Int position value.
 */
package com.callevex.essentials.interfaces

interface OnFoodNutritionClick {
    fun onFoodNutritionClick(position: Int)
}
