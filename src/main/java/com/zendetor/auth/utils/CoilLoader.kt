package com.zendetor.auth.utils

import android.content.Context
import coil.Coil
import coil.ImageLoader

/**
 * Installs the image loader that every coil `load` call in the SDK uses.
 */
object CoilLoader {

    fun init(context: Context) {
        Coil.setImageLoader(
            ImageLoader.Builder(context.applicationContext)
                .crossfade(true)
                .build()
        )
    }
}
