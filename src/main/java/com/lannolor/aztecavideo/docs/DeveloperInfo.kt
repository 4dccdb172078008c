/*
 * Groups developer name, email and URL read by LibraryInfo.getDeveloperInfo; generateReport prints
 * only name and email.
 */
package com.lannolor.aztecavideo.docs

data class DeveloperInfo(
    val name: String,
    val email: String,
    val url: String
)
