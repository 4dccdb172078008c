/*
 * Declares LOGIN_PROVIDERS, a string constant visible only inside this module.
 */
package com.galneria.auth.utils

internal const val LOGIN_PROVIDERS = "login"
