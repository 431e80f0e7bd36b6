// Stand-in for the maker's theme library (com.partice.theme.utils), which no registry serves: reads a
// colour attribute of the theme.
package com.partice.theme.utils

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

object PnThemeUtils {

    /**
     * The colour [attr] has in the context's theme; when that theme does not set it, the value
     * from the SDK's PNTheme style.
     */
    @JvmStatic
    @ColorInt
    fun getThemeColor(context: Context, @AttrRes attr: Int): Int {
        val value = TypedValue()
        if (context.theme.resolveAttribute(attr, value, true)) {
            return toColor(context, value)
        }
        val a = context.obtainStyledAttributes(network.particle.theme.R.style.PNTheme, intArrayOf(attr))
        try {
            return a.getColor(0, 0)
        } finally {
            a.recycle()
        }
    }

    private fun toColor(context: Context, value: TypedValue): Int =
        if (value.resourceId != 0 && value.type !in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) {
            ContextCompat.getColor(context, value.resourceId)
        } else {
            value.data
        }
}
