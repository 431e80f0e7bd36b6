// Stand-in for the maker's base library (com.zendetor.base.utils), which no registry serves: settings kept
// in the app's shared preferences, device facts, the HTTP client and JSON helpers.
package com.zendetor.base.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import com.google.gson.Gson
import com.zendetor.base.ParticleNetwork
import okhttp3.OkHttpClient
import java.util.UUID
import java.util.concurrent.TimeUnit

object PrefUtils {
    private const val FILE = "zendetor_base_settings"

    private fun prefs() = ParticleNetwork.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE)

    @JvmStatic
    fun setSettingString(key: String, value: String?) {
        prefs().edit().putString(key, value).apply()
    }

    @JvmStatic
    fun getSettingString(key: String, defaultValue: String?): String? = prefs().getString(key, defaultValue)
}

object DeviceUtils {
    private const val KEY_DEVICE_ID = "device_id"

    /** A random id made on first use and kept in the settings, so it stays the same for the app. */
    @JvmStatic
    @Synchronized
    fun getDeviceId(): String {
        PrefUtils.getSettingString(KEY_DEVICE_ID, null)?.let { return it }
        val id = UUID.randomUUID().toString()
        PrefUtils.setSettingString(KEY_DEVICE_ID, id)
        return id
    }
}

object PNDeviceUtil {
    @JvmStatic
    fun isNightMode(): Boolean =
        (ParticleNetwork.getContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
}

object NetworkUtil {
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /** The shared client; callers add their interceptors on newBuilder(). */
    @JvmStatic
    fun getOkHttpClient(): OkHttpClient = client
}

object GsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun toJson(any: Any?): String = gson.toJson(any)

    @JvmStatic
    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)
}

/** Package of the browser that opens web links by default, or null when there is none. */
fun getDefaultBrowserPkg(context: Context): String? {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://"))
    val info = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
    return info?.activityInfo?.packageName?.takeUnless { it == "android" }
}
