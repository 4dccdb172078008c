package com.lannolor.aztecavideo.docs

/**
 * The licence's name and the address of its text, both raw strings from resources.
 */
data class LicenseInfo(
    val name: String,
    val url: String
)
