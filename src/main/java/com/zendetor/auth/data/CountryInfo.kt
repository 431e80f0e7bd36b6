/*
 * Holds a country's name, language, phone code and code; the companion passes an optional filter
 * to the base country list.
 */
package com.zendetor.auth.data

import androidx.annotation.Keep

@Keep
data class CountryInfo(
    val name: String,
    val language: String,
    val phoneCode: String,
    val code: String,
) {
    companion object {
        fun getAllCountryInfos(filter: List<String>?) = com.zendetor.base.data.countryInfos(filter)
    }
}
