// Stand-in for the maker's base library (com.zendetor.base.analytics), which no registry serves:
// the analytics the SDK reports, kept in memory as a list of events in the order given.
package com.zendetor.base.analytics

import com.zendetor.base.model.UserInfo

enum class AnalyticsAction {
    LOGIN,
}

data class AnalyticsEvent(
    val name: String,
    val action: AnalyticsAction? = null,
    val address: String? = null,
    val userUuid: String? = null,
    val time: Long = System.currentTimeMillis(),
)

object AnalyticsService {
    private val recorded = mutableListOf<AnalyticsEvent>()

    /** The events recorded so far. */
    val events: List<AnalyticsEvent>
        @Synchronized get() = recorded.toList()

    @Synchronized
    private fun record(event: AnalyticsEvent) {
        recorded.add(event)
    }

    fun pageLoginButtonClick() = record(AnalyticsEvent("page_login_button_click"))

    fun pageLoginSuccessBack() = record(AnalyticsEvent("page_login_success_back"))

    fun logWithParticleAuthCore(action: AnalyticsAction, address: String, userInfo: UserInfo) =
        record(AnalyticsEvent("auth_core", action, address, userInfo.uuid))
}
