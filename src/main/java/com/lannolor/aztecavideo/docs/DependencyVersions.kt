/*
 * Holds key dependency version strings, each read from string resources by
 * LibraryInfo.getDependencyVersions.
 */
package com.lannolor.aztecavideo.docs

data class DependencyVersions(
    val kotlin: String,
    val exoPlayer: String,
    val media3: String,
    val mediastream: String,
    val composeBom: String
)
