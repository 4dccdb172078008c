/*
 * Pairs an image reference with an openUrl string.
 */
package com.galneria.content.calienteBar

/**
 * Both fields are nullable and have no defaults.
 */
data class MarcadorBrand(
    val image: String?,
    val openUrl: String?
)
