// Stand-in for the maker's base library (com.zendetor.base.ext), which no registry serves: the
// format checks of the login accounts.
package com.zendetor.base.ext

private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")

/** International form: "+", country code and number, 7 to 15 digits in all (E.164). */
private val PHONE = Regex("^\\+[1-9][0-9]{6,14}$")

fun String.isEmail(): Boolean = EMAIL.matches(this)

fun String.isPhone(): Boolean = PHONE.matches(replace(Regex("[\\s-]"), ""))
