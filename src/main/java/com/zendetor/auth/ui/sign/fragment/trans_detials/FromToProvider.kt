package com.zendetor.auth.ui.sign.fragment.trans_detials

import android.graphics.Typeface
import android.widget.TextView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zendetor.auth.R

class FromToProvider : BaseItemProvider<ProviderMultiEntity>() {
    override val itemViewType: Int
        get() = TransDeserializedItemType.fromTo

    override val layoutId: Int
        get() = R.layout.ac_item_trans_details_from_to

    override fun convert(helper: BaseViewHolder, item: ProviderMultiEntity) {
        val tvStart = helper.getView<TextView>(R.id.tvStart);
        val tvEnd = helper.getView<TextView>(R.id.tvEnd);
        // key goes to the start view, value to the end view.
        tvStart.text = item.key
        tvEnd.text = item.value
        // Color is applied only when the entity sets it, and bold only when set to true; otherwise
        // the view keeps its current style.
        item.keyColor?.let { tvStart.setTextColor(it) }
        item.valueColor?.let { tvEnd.setTextColor(it) }
        if (item.keyBold == true) tvStart.setTypeface(null, Typeface.BOLD)
        if (item.valueBold == true) tvEnd.setTypeface(null, Typeface.BOLD)

    }


}
