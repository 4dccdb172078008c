package com.lannolor.aztecavideo.docs

import android.content.Context
import com.lannolor.aztecavideo.R

/**
 * Información y utilidades relacionadas con AztecaVideo Library
 */
object LibraryInfo {

    /**
     * Obtiene la versión actual de la librería desde strings.xml
     */
    fun getVersion(context: Context): String {
        // getString throws Resources.NotFoundException if the resource is absent, unlike the asset
        // readers, which return null.
        return context.getString(R.string.aztecavideo_library_version)
    }

    /**
     * Obtiene el nombre de la librería
     */
    fun getLibraryName(context: Context): String {
        return context.getString(R.string.aztecavideo_library_name)
    }

    /**
     * Obtiene el ID de grupo de Maven
     */
    fun getGroupId(context: Context): String {
        return context.getString(R.string.aztecavideo_library_group)
    }

    /**
     * Obtiene el ID de artefacto de Maven
     */
    fun getArtifactId(context: Context): String {
        return context.getString(R.string.aztecavideo_library_artifact)
    }

    /**
     * Obtiene el coordinado completo de Maven (group:artifact:version)
     */
    fun getMavenCoordinate(context: Context): String {
        // Joins three separate resource reads with colons. For example, group "g", artifact "a"
        // and version "1.0" give "g:a:1.0".
        return "${getGroupId(context)}:${getArtifactId(context)}:${getVersion(context)}"
    }

    /**
     * Obtiene la descripción de la librería
     */
    fun getDescription(context: Context): String {
        return context.getString(R.string.aztecavideo_library_description)
    }

    /**
     * Obtiene información del desarrollador
     */
    fun getDeveloperInfo(context: Context): DeveloperInfo {
        return DeveloperInfo(
            name = context.getString(R.string.aztecavideo_developer_name),
            email = context.getString(R.string.aztecavideo_developer_email),
            url = context.getString(R.string.aztecavideo_developer_url)
        )
    }

    /**
     * Obtiene información de la licencia
     */
    fun getLicenseInfo(context: Context): LicenseInfo {
        return LicenseInfo(
            context.getString(R.string.aztecavideo_license),
            context.getString(R.string.aztecavideo_license_url)
        )
    }

    /**
     * Obtiene la lista de características de la librería
     */
    fun getFeatures(context: Context): Array<String> {
        return context.resources.getStringArray(R.array.aztecavideo_features)
    }

    /**
     * Verifica si una característica específica está presente
     */
    fun hasFeature(context: Context, feature: String): Boolean {
        // Exact, case-sensitive match against the entries of the resource array. Resources are
        // re-read on every call.
        return getFeatures(context).contains(feature)
    }

    /**
     * Obtiene versiones de dependencias clave
     */
    fun getDependencyVersions(context: Context): DependencyVersions {
        return DependencyVersions(
            kotlin = context.getString(R.string.aztecavideo_kotlin_version),
            exoPlayer = context.getString(R.string.aztecavideo_exoplayer_version),
            media3 = context.getString(R.string.aztecavideo_media3_version),
            mediastream = context.getString(R.string.aztecavideo_mediastream_version),
            composeBom = context.getString(R.string.aztecavideo_compose_bom_version)
        )
    }

    /**
     * Obtiene requisitos de sistema
     */
    fun getSystemRequirements(context: Context): SystemRequirements {
        return SystemRequirements(
            minSdk = context.resources.getInteger(R.integer.aztecavideo_min_sdk),
            targetSdk = context.resources.getInteger(R.integer.aztecavideo_target_sdk),
            compileSdk = context.resources.getInteger(R.integer.aztecavideo_compile_sdk)
        )
    }

    /**
     * Lee la versión completa del README incluida en la librería
     */
    fun getPackagedReadme(context: Context): String? {
        // Returns null when the asset is absent. Paths are relative to the assets root.
        return readAssetFile(context, "AZTECA_VIDEO_README.md")
    }

    /**
     * Lee el README específico de la librería (si existe por separado)
     */
    fun getPackagedLibraryReadme(context: Context): String? {
        return readAssetFile(context, "documentation/LIBRARY_README.md")
    }

    /**
     * Lee el changelog de la librería
     */
    fun getPackagedChangelog(context: Context): String? {
        return readAssetFile(context, "documentation/LIBRARY_CHANGELOG.md")
    }

    /**
     * Lee la licencia de la librería
     */
    fun getPackagedLicense(context: Context): String? {
        return readAssetFile(context, "documentation/LICENSE")
    }

    /**
     * Genera un reporte de la versión y características
     */
    fun generateReport(context: Context): String {
        val sb = StringBuilder()
        
        sb.appendLine("╔══════════════════════════════════════════════════════════════╗")
        sb.appendLine("║                    AZTECA VIDEO LIBRARY                      ║")
        sb.appendLine("╠══════════════════════════════════════════════════════════════╣")
        // padEnd only pads and never truncates. A value of "1.0" gets 46 spaces here, but a value
        // longer than the width pushes the right border out of line.
        sb.appendLine("║  Nombre:    ${getLibraryName(context).padEnd(49)}║")
        sb.appendLine("║  Versión:   ${getVersion(context).padEnd(49)}║")
        sb.appendLine("║  Maven:     ${getMavenCoordinate(context).padEnd(49)}║")
        sb.appendLine("╠══════════════════════════════════════════════════════════════╣")
        sb.appendLine("║  Desarrollador:                                              ║")
        // Resources are read separately for each line, so name and email come from two distinct
        // DeveloperInfo instances.
        sb.appendLine("║    ${getDeveloperInfo(context).name.padEnd(57)}║")
        sb.appendLine("║    ${getDeveloperInfo(context).email.padEnd(57)}║")
        sb.appendLine("╠══════════════════════════════════════════════════════════════╣")
        sb.appendLine("║  Características:                                            ║")
        // One row per array entry. An empty array leaves the section with only its header.
        getFeatures(context).forEach { feature ->
            sb.appendLine("║    • ${feature.padEnd(55)}║")
        }
        sb.appendLine("╠══════════════════════════════════════════════════════════════╣")
        sb.appendLine("║  Dependencias:                                               ║")
        // composeBom is fetched but not printed in the report.
        val deps = getDependencyVersions(context)
        sb.appendLine("║    Kotlin:     ${deps.kotlin.padEnd(45)}║")
        sb.appendLine("║    ExoPlayer:  ${deps.exoPlayer.padEnd(45)}║")
        sb.appendLine("║    Media3:     ${deps.media3.padEnd(45)}║")
        sb.appendLine("║    Mediastream:${deps.mediastream.padEnd(45)}║")
        sb.appendLine("╠══════════════════════════════════════════════════════════════╣")
        sb.appendLine("║  Requisitos:                                                 ║")
        val sys = getSystemRequirements(context)
        sb.appendLine("║    Min SDK:     ${sys.minSdk.toString().padEnd(44)}║")
        sb.appendLine("║    Target SDK:  ${sys.targetSdk.toString().padEnd(44)}║")
        sb.appendLine("║    Compile SDK: ${sys.compileSdk.toString().padEnd(44)}║")
        sb.appendLine("╚══════════════════════════════════════════════════════════════╝")
        
        return sb.toString()
    }

    /**
     * Helper para leer archivos de assets
     */
    private fun readAssetFile(context: Context, path: String): String? {
        return try {
            // use closes the stream even when readText throws. The whole file is loaded into
            // memory, so this suits small text assets only.
            context.assets.open(path).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            null
        }
    }
}
