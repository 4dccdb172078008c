package com.galneria.utils

import java.security.MessageDigest

/**
 * Hex SHA-256 of a text: the same text always gives the same name, safe for file and key names.
 */
object Hashes {
    fun hash(text: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
