/*
 * Pairs non-null title and image strings with a no-argument onClick callback.
 */
package com.galneria.auth.data

data class RelatedAppData(
    val title: String,
    val image: String,
    val onClick: () -> Unit
)
