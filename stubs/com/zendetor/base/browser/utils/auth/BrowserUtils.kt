// Stand-in for the maker's base library (com.zendetor.base.browser.utils.auth), which no
// registry serves: opens a login page in a browser through the caller's launcher.
package com.zendetor.base.browser.utils.auth

import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity

object BrowserUtils {

    /**
     * Opens [uri] with ACTION_VIEW in the browser [packageName] when that package can show it,
     * else in the default browser.
     */
    fun loadAuthURI(
        activity: AppCompatActivity,
        launcher: ActivityResultLauncher<Intent>,
        uri: Uri,
        packageName: String?,
    ) {
        val intent = Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
        if (!packageName.isNullOrEmpty()) {
            val inPackage = Intent(intent).setPackage(packageName)
            if (inPackage.resolveActivity(activity.packageManager) != null) {
                launcher.launch(inPackage)
                return
            }
        }
        launcher.launch(intent)
    }
}
