/*
 * Shows each SupportLoginType as an icon whose drawable is looked up by name at runtime, using the
 * name of the enum constant.
 */
package com.zendetor.auth.ui.login.adapter

import android.annotation.SuppressLint
import android.view.View
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.zendetor.auth.R
import com.zendetor.auth.databinding.AcItemSupportLoginTypeBinding
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.model.SupportLoginType

class SupportLoginTypeAdapter :
    BaseQuickAdapter<SupportLoginType, BaseDataBindingHolder<AcItemSupportLoginTypeBinding>>(R.layout.ac_item_support_login_type) {

    override fun createBaseViewHolder(view: View): BaseDataBindingHolder<AcItemSupportLoginTypeBinding> {
        return BaseDataBindingHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun convert(
        holder: BaseDataBindingHolder<AcItemSupportLoginTypeBinding>,
        item: SupportLoginType
    ) {
        holder.dataBinding?.run {
            // The resource name comes from the lowercased constant name, so a constant named X
            // maps to the drawable ac_ic_x.
            val ic = "ac_ic_${item.name.lowercase()}"
            // The lookup runs in the package of the ParticleNetwork context, and getIdentifier
            // returns 0 when no drawable has that name.
            val id = ParticleNetwork.getContext().resources.getIdentifier(
                ic,
                "drawable",
                ParticleNetwork.getContext().packageName
            )
            // Coil loads the resolved drawable resource id into the icon view.
            ivIcon.load(id)
        }
    }
}
