// Stand-in for the maker's base library (com.zendetor.base.model), which no registry serves: when the SDK
// prompts for a payment password (on sign) and a master password (on login).
package com.zendetor.base.model

enum class SecurityAccountConfigPromptSetting(val value: Int) {
    NONE(0),
    ONCE(1),
    ALWAYS(2),
    FORCE(3),
}

data class SecurityAccountConfig(
    val promptSettingWhenSign: Int = SecurityAccountConfigPromptSetting.ONCE.value,
    val promptMasterPasswordSettingWhenLogin: Int = SecurityAccountConfigPromptSetting.NONE.value,
)
