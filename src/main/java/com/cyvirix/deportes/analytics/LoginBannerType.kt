/*
 * Gives each login banner kind the lowercase string it carries.
 */
package com.cyvirix.deportes.analytics

enum class LoginBannerType(val value: String) {
    MODAL("modal"),
    FULL("full")
}
