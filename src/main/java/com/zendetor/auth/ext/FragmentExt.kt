/*
 * Toggles an EditText between masked and plain text, swaps the eye icon to match, and puts the
 * cursor at the end of the text.
 */
package com.zendetor.auth.ext

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.zendetor.auth.R

fun Fragment.editTextShowHidePwd(editText: EditText, eyeIv: ImageView) {
    // A masked field becomes visible and gets the open eye. Any other transformation, including
    // none, becomes masked.
    if (editText.transformationMethod is PasswordTransformationMethod) {
        eyeIv.setImageDrawable(resources.getDrawable(R.drawable.ac_ic_eye_open))
        editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
    } else {
        eyeIv.setImageDrawable(resources.getDrawable(R.drawable.ac_ic_eye_close))
        editText.transformationMethod = PasswordTransformationMethod.getInstance()
    }
    // Puts the cursor after the last character once the transformation has changed.
    editText.setSelection(editText.text.length)
}
