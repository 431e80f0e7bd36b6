package com.zendetor.auth.ui.account

/**
 * Pages of the account web app that the SDK opens.
 */
enum class WebPath {
    Security,
    MasterPwdDesc,
}
