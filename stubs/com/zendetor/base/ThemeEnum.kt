// Stand-in for the maker's base library (com.zendetor.base), which no registry serves: the appearance
// setting; `value` is the name passed on to web pages.
package com.zendetor.base

enum class ThemeEnum(val value: String) {
    SYSTEM("system"),
    LIGHT("light"),
    DARK("dark"),
}
