/*
 * Keeps at most one loading dialog at a time in a shared field: show dismisses any previous dialog
 * and builds a new one with a Lottie animation and an optional cancel callback, and hide dismisses
 * and clears it. isShow reports whether the stored dialog is visible.
 */
package com.zendetor.auth.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import com.airbnb.lottie.LottieAnimationView
import com.zendetor.auth.R

object LoadingDialog {
    private var loadingDialog: AlertDialog? = null

    fun isShow(): Boolean {
        return loadingDialog?.isShowing ?: false
    }

    fun show(context: Context, cancelableCallBack: (() -> Unit)? = null) {
        try {
            loadingDialog?.dismiss()
            // Hiding the keyboard is best effort: a non-Activity context or a missing focused view
            // throws, and the error is ignored.
            try {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow((context as Activity).currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            } catch (_: Exception) {
            }
            loadingDialog = AlertDialog.Builder(context, R.style.ACDialogTheme).create()
            @SuppressLint("InflateParams") val view = View.inflate(
                context,
                R.layout.ac_dialog_loading,
                null
            )
            view.findViewById<LottieAnimationView>(R.id.lottieLoading)
                .setAnimation(com.zendetor.base.R.raw.loading_light)
            loadingDialog!!.setCanceledOnTouchOutside(false)

            loadingDialog!!.setView(view)

            // Without a callback the dialog cannot be cancelled by back press; with one,
            // cancelling runs the callback.
            if (cancelableCallBack == null) {
                loadingDialog!!.setCancelable(false)
            } else {
                loadingDialog!!.setCancelable(true)
                loadingDialog!!.setOnCancelListener { cancelableCallBack.invoke() }
            }

            loadingDialog!!.show()
            // Window animations are set after show, once the dialog's window exists; any failure
            // inside show is only printed.
            loadingDialog!!.window!!.setWindowAnimations(R.style.ac_loading_dialog)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hide() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }
}
