// Stand-in for the maker's base library (com.zendetor.base), which no registry serves: the language
// setting; SYSTEM follows the device locale.
package com.zendetor.base

import java.util.Locale

enum class LanguageEnum(private val fixedLocale: Locale?) {
    SYSTEM(null),
    EN(Locale.ENGLISH),
    ZH_CN(Locale.SIMPLIFIED_CHINESE),
    ZH_TW(Locale.TRADITIONAL_CHINESE),
    JA(Locale.JAPANESE),
    KO(Locale.KOREAN);

    val locale: Locale?
        get() = fixedLocale ?: Locale.getDefault()
}
