// Stand-in for the maker's base library (com.zendetor.base.model), which no registry serves: what the
// login page shows at its top (logo as URL or "data:image/...;base64," string, name, description).
package com.zendetor.base.model

data class LoginPageConfig(
    val projectName: String,
    val description: String,
    val imagePath: String? = null,
)
