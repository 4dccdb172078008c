/*
 * Gives each login method, plus skipping, its label string.
 */
package com.cyvirix.deportes.analytics

enum class LoginSource(val value: String) {
    FACEBOOK("Facebook"),
    GOOGLE("Google"),
    APPLE("Apple"),
    TWITTER("Twitter"),
    EMAIL("Correo"),
    SKIP("skip")
}
