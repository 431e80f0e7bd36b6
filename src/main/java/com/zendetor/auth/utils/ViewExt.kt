/*
 * View helpers: statusDisable blocks clicks and dims the view to 40% alpha, and statusEnable
 * restores both.
 */
package com.zendetor.auth.utils

import android.view.View

fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener {
        onSafeClick(it)
    }
    setOnClickListener(safeClickListener)
}

fun View.statusEnable() {
    this.isClickable = true
    this.isEnabled = true
    this.alpha = 1f
}

fun View.statusDisable() {
    this.isClickable = false
    this.isEnabled = false
    this.alpha = 0.4f
}
