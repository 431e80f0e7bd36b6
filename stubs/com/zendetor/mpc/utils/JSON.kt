// Stand-in for the maker's MPC signer library (com.zendetor.mpc.utils), which no registry serves:
// its shared Gson instance and the parse/stringify helpers on it.
package com.zendetor.mpc.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

val JSON: Gson = Gson()

inline fun <reified T> Gson.parse(json: String): T = fromJson(json, object : TypeToken<T>() {}.type)

fun Gson.stringify(value: Any?): String = toJson(value)
