// Stand-in for the maker's base library (com.zendetor.base), which no registry serves: the environment
// the host starts the SDK in; DEV turns on debug logging.
package com.zendetor.base

enum class Env {
    DEV,
    STAGING,
    PRODUCTION,
}
