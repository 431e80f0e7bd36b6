package com.zendetor.auth.ui.sign.utils

import com.google.gson.JsonObject
import com.zendetor.auth.R
import com.zendetor.base.ParticleNetwork

/**
 * What the sign sheet shows for a request: a title, one line of content and, when the node could
 * decode the request, its deserialized form for the details page.
 */
data class TransDetail(
    var title: String,
    val content: String,
    val deserializeTypedData: JsonObject? = null
)

/**
 * Detail of a plain message signature.
 */
val transSignMessage: TransDetail
    get() = TransDetail(
        title = ParticleNetwork.context.getString(R.string.ac_sign_title_signature),
        content = ParticleNetwork.context.getString(R.string.ac_sign_title_signature_content)
    )

/**
 * Detail of a request that could not be decoded.
 */
val transDefault: TransDetail
    get() = TransDetail(
        title = ParticleNetwork.context.getString(R.string.ac_sign_title_unknown),
        content = ParticleNetwork.context.getString(R.string.ac_sign_title_signature_content)
    )
