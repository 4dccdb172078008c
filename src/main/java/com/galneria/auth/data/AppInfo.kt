package com.galneria.auth.data

/**
 * Every field is non-null, unlike the nullable fields of PlayStoreAppData.
 */
data class AppInfo(
    val title: String,      // Nombre de la app
    val packageName: String, // Package Name de Google Play Store
    val image: String
)
