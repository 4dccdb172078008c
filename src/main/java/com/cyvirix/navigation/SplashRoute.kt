/*
 * Serializable navigation destination with no arguments, declared as a single object.
 */
package com.cyvirix.navigation

import kotlinx.serialization.Serializable

@Serializable data object SplashRoute
