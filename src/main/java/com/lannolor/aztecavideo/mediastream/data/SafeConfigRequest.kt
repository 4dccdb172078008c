package com.lannolor.aztecavideo.mediastream.data

// ─────────────────────────────────────────────────────────────────────────────
// POST JSON Body data class para SafeConfig
// ─────────────────────────────────────────────────────────────────────────────

data class SafeConfigRequest(
    val asset_id: String,
    val type: String,
    val token: String
)
