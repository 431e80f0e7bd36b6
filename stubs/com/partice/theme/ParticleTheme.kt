// Stand-in for the maker's theme library (com.partice.theme), which no registry serves: the theme the
// host chose for the SDK's screens (a style resource id), or null to keep their own theme.
package com.partice.theme

import androidx.annotation.StyleRes

object ParticleTheme {

    @StyleRes
    private var themeRes: Int? = null

    @get:JvmName("theme")
    val theme: Int?
        get() = themeRes

    @JvmStatic
    fun getTheme(): Int? = themeRes

    @JvmStatic
    fun setTheme(@StyleRes theme: Int?) {
        themeRes = theme
    }
}
