// Stand-in for the maker's base library (com.zendetor.base.model), which no registry serves: the login
// types: LoginType (what connect takes), SocialLoginType (the providers of the web login, whose
// toString is the provider name sent to the server) and SupportLoginType (entries of the login page).
package com.zendetor.base.model

import java.util.Locale

enum class LoginType {
    EMAIL, PHONE, JWT, GOOGLE, FACEBOOK, APPLE, TWITTER, DISCORD, GITHUB, TWITCH, MICROSOFT, LINKEDIN;
}

enum class SocialLoginType {
    GOOGLE, FACEBOOK, APPLE, TWITTER, DISCORD, GITHUB, TWITCH, MICROSOFT, LINKEDIN;

    override fun toString(): String = name.lowercase(Locale.US)
}

enum class SupportLoginType {
    EMAIL, PHONE, GOOGLE, FACEBOOK, APPLE, TWITTER, DISCORD, GITHUB, TWITCH, MICROSOFT, LINKEDIN;
}

/** The prompt passed to a social provider; None sends no prompt. */
enum class LoginPrompt(val value: String) {
    None("none"),
    Consent("consent"),
    SelectAccount("select_account"),
}
