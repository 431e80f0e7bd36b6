/*
 * Binds CountryInfo items into ac_item_country_code rows, showing the flag emoji, the country name
 * and the phone code.
 */
package com.zendetor.auth.ui.login.adapter

import android.annotation.SuppressLint
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.zendetor.auth.R
import com.zendetor.auth.databinding.AcItemCountryCodeBinding
import com.zendetor.auth.data.CountryInfo
import com.zendetor.base.data.getFlagEmoji

class CountryCodeAdapter :
    BaseQuickAdapter<CountryInfo, BaseDataBindingHolder<AcItemCountryCodeBinding>>(R.layout.ac_item_country_code) {

    override fun createBaseViewHolder(view: View): BaseDataBindingHolder<AcItemCountryCodeBinding> {
        return BaseDataBindingHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun convert(
        holder: BaseDataBindingHolder<AcItemCountryCodeBinding>,
        item: CountryInfo
    ) {
        // The binding is nullable, so a holder without one is left unbound.
        holder.dataBinding?.run {
            tvIcon.text = item.getFlagEmoji()
            tvName.text = item.name
            // The code is prefixed with a plus, so a phoneCode of 44 shows as "+44".
            tvCode.text = "+${item.phoneCode}"
        }
    }
}
