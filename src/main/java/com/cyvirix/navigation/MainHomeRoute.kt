package com.cyvirix.navigation

import kotlinx.serialization.Serializable

/**
 * Main Home destination.
 */
@Serializable
data object MainHomeRoute
