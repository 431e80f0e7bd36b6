/*
 * Binds ProviderMultiEntity rows to three providers: line, all-text and from-to.
 */
package com.zendetor.auth.ui.sign.fragment.trans_detials

import com.chad.library.adapter.base.BaseProviderMultiAdapter

class TransDeserializedAdapter : BaseProviderMultiAdapter<ProviderMultiEntity> {
    constructor(data: MutableList<ProviderMultiEntity>) : super(data) {
        addItemProvider(LineProvider())
        addItemProvider(AllTextContentProvider())
        addItemProvider(FromToProvider())
    }

    /**
     * The row's own itemType is returned as is. It must equal a registered provider's
     * itemViewType.
     */
    override fun getItemType(data: List<ProviderMultiEntity>, position: Int): Int {
        return data[position].itemType
    }

}
