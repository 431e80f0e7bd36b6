/*
 * Keeps the typed password in a StringBuilder and copies it into PWD_LENGTH bordered boxes after
 * each change. setPwd, delPwd and cleanPwd are the only writers, and each of them calls refresh.
 * Set the callback before the last digit arrives, because inputFinish fires only on the append
 * that reaches the full length.
 */
package com.zendetor.auth.ui.sign.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Row of boxes for the 6-digit payment password, filled by the sign sheet's keypad. Each entered
 * digit shows as a dot; the sixth calls the callback with the whole password.
 */
class PasswordInputLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Never longer than PWD_LENGTH, because setPwd trims what it appends to the room that is left.
     */
    private val pwd = StringBuilder()
    private var callback: PasswordInputLayoutCallback? = null
    private val boxes = mutableListOf<TextView>()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val size = dp(40)
        repeat(PWD_LENGTH) {
            val box = TextView(context)
            box.gravity = Gravity.CENTER
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            box.background = GradientDrawable().apply {
                setStroke(dp(1), 0xFF9E9E9E.toInt())
                cornerRadius = dp(6).toFloat()
            }
            val params = LayoutParams(size, size)
            params.marginStart = dp(4)
            params.marginEnd = dp(4)
            addView(box, params)
            boxes.add(box)
        }
    }

    fun setPasswordInputLayoutCallback(callback: PasswordInputLayoutCallback) {
        this.callback = callback
    }

    /**
     * Appends digits; ignored once the password is complete.
     */
    fun setPwd(digits: String) {
        if (pwd.length >= PWD_LENGTH) return
        // take limits the append to the free room. With 4 digits entered and "123" given, only
        // "12" is added, which makes 6.
        pwd.append(digits.take(PWD_LENGTH - pwd.length))
        refresh()
        // Checked after the append, so one fill calls inputFinish once. After delPwd or cleanPwd,
        // a later fill calls it again.
        if (pwd.length == PWD_LENGTH) {
            callback?.inputFinish(pwd.toString())
        }
    }

    fun delPwd() {
        if (pwd.isNotEmpty()) {
            pwd.deleteCharAt(pwd.length - 1)
            refresh()
        }
    }

    fun cleanPwd() {
        pwd.setLength(0)
        refresh()
    }

    /**
     * Box i shows a dot while i is below the entered length. With 3 digits, boxes 0-2 show dots
     * and boxes 3-5 are cleared.
     */
    private fun refresh() {
        boxes.forEachIndexed { index, box ->
            box.text = if (index < pwd.length) "\u25CF" else ""
        }
    }

    /**
     * Converts dp to pixels by the display density and truncates the result. For example, 40 dp at
     * density 2.75 gives 110 px.
     */
    private fun dp(value: Int): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics
    ).toInt()

    companion object {
        const val PWD_LENGTH = 6
    }
}
