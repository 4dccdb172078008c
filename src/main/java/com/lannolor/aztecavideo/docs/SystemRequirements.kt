/*
 * Holds min, target and compile SDK levels, read as integer resources by
 * LibraryInfo.getSystemRequirements.
 */
package com.lannolor.aztecavideo.docs

data class SystemRequirements(
    val minSdk: Int,
    val targetSdk: Int,
    val compileSdk: Int
)
