package com.cyvirix.navigation

import kotlinx.serialization.Serializable

/**
 * Force Update destination.
 */
@Serializable
data object ForceUpdateRoute
