/*
 * One row of the transaction-detail list. itemType picks the provider that draws it, and each
 * provider reads only the mutable fields it needs.
 */
package com.zendetor.auth.ui.sign.fragment.trans_detials

import com.google.gson.JsonObject
import com.zendetor.auth.data.SignedType

/**
 * 交易的详情
 * */
data class ProviderMultiEntity(
    val itemType: Int,
) {
    var type: SignedType? = null
    var data: String? = null
    var resultJsonObject: JsonObject? = null
    var key: String? = null
    var value: String? = null
    /**
     * Color ints. Null leaves the view's current color unchanged in FromToProvider.
     */
    var keyColor: Int? = null
    var valueColor: Int? = null
    var keyBold: Boolean? = null
    var valueBold: Boolean? = null
    var copiedStr: String? = null
}
