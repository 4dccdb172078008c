package com.galneria.data.homefeed.model

/**
 * BreakingNews model.
 * 
 * Single Responsibility: solo transporta datos de breaking news.
 */
data class BreakingNewsModel(
    val id: String,
    val title: String,
    val url: String,
    val timestamp: Long
)
