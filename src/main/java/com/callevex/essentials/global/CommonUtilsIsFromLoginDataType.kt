/*
 * Captures the nullable LoginData type as a Gson TypeToken, so its generic type survives erasure.
 */
package com.callevex.essentials.global

import com.google.gson.reflect.TypeToken
import com.callevex.essentials.model.LoginData

class CommonUtilsIsFromLoginDataType :
    TypeToken<LoginData?>()
