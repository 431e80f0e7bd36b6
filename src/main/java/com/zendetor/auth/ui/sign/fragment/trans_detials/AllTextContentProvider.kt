/*
 * Draws rows whose item type is all-text. Each row puts the entity's data string into a single
 * TextView.
 */
package com.zendetor.auth.ui.sign.fragment.trans_detials

import android.widget.TextView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zendetor.auth.R

class AllTextContentProvider : BaseItemProvider<ProviderMultiEntity>() {
    override val itemViewType: Int
        get() = TransDeserializedItemType.allTextContent

    override val layoutId: Int
        get() = R.layout.ac_item_trans_details_all_text

    /**
     * data is assigned unchanged, so a null value leaves the text view empty.
     */
    override fun convert(helper: BaseViewHolder, data: ProviderMultiEntity) {
        val tvContent = helper.getView<TextView>(R.id.tvAllText);
        tvContent.text = data.data
    }


}
