/*
 * Immutable pair of strings, tag_id and name; data-class equality compares both.
 */
package com.galneria.data.data

data class PostBodyListElement(
    val tag_id: String,
    val name: String
)
