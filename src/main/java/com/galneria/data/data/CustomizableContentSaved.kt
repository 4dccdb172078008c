/*
 * Pairs a saved item's name with its tag_id, compared by value.
 */
package com.galneria.data.data

data class CustomizableContentSaved(
    val name :String,
    val tag_id :String
)
