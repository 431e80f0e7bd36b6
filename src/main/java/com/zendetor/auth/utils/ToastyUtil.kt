/*
 * Shows success and error toasts through Toasty using the application context, so no Activity is
 * needed. The init block sets Toasty's shared configuration once, on first use of the object:
 * toasts appear at the top, 100 dp down, with untinted icons.
 */
package com.zendetor.auth.utils

import android.view.Gravity
import android.widget.Toast
import androidx.annotation.Keep
import com.zendetor.auth.R
import es.dmoral.toasty.Toasty
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.Utils

@Keep
object ToastyUtil {
    init {
        Toasty.Config.getInstance()
            .tintIcon(false)
            .setGravity(Gravity.TOP, 0, ConvertUtils.dp2px(100f))
            .apply()
    }

    fun showSuccess(message: String) {
        Toasty.custom(
            Utils.getApp(),
            message,
            R.drawable.ac_ic_toast_success,
            R.color.acToastSuccess,
            Toast.LENGTH_SHORT,
            true,
            false
        ).show()
    }

    /**
     * Unlike showSuccess, the last argument is true, so Toasty tints the toast with the error
     * color.
     */
    fun showError(message: String) {
        Toasty.custom(
            Utils.getApp(),
            message,
            R.drawable.ac_ic_toast_error,
            network.particle.theme.R.color.pn_theme_light_textError,
            Toast.LENGTH_SHORT,
            true,
            true
        ).show()
    }
}
