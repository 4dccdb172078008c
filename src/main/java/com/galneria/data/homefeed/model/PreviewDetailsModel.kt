package com.galneria.data.homefeed.model

/**
 * PreviewDetails model.
 * 
 * Single Responsibility: solo transporta datos de preview.
 */
data class PreviewDetailsModel(
    val description: String,
    val imageBackground: String,
    val logo: String
)
