/*
 * Payload sending a list of items under one im value.
 */
package com.galneria.data.data

data class CustomizableContentPostBody(
    val im: String,
    val items: List<PostBodyListElement>
)
