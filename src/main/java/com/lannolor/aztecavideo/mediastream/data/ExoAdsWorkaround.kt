package com.lannolor.aztecavideo.mediastream.data

import android.net.Uri
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.lannolor.aztecavideo.AzLog
import com.lannolor.aztecavideo.mediastream.domain.MediaContent

/**
 * Workaround opcional para forzar reproducción de ads cuando IMA no lo hace automáticamente.
 */
object ExoAdsWorkaround {

    const val TAG = "ExoAdsWorkaround"

    // Flag global para activar/desactivar el workaround
    var isEnabled = false

    /**
     * Configura el MediaItem con AdsConfiguration manualmente.
     *
     * IMPORTANTE: Este workaround puede causar conflictos con IMA.
     */
    fun configureAdsManually(exoPlayer: ExoPlayer?, content: MediaContent) {
        if (!isEnabled) {
            AzLog.d(TAG, "Workaround deshabilitado - saltando configuración manual de ads")
            return
        }

        if (exoPlayer == null) {
            Log.w(TAG, "❌ Cannot configure ads - ExoPlayer is null")
            return
        }

        val adTagUrl = content.adTagUrl
        if (adTagUrl.isNullOrBlank()) {
            AzLog.d(TAG, "ℹ️ No adTagUrl configured, skipping manual ad configuration")
            return
        }

        AzLog.d(TAG, "╔══════════════════════════════════════════════════════════╗")
        AzLog.d(TAG, "║    APLICANDO WORKAROUND DE ADS (USAR CON PRECAUCIÓN)     ║")
        AzLog.d(TAG, "╚══════════════════════════════════════════════════════════╝")
        AzLog.d(TAG, "⚠️  Este workaround puede causar conflictos con IMA")
        // Only the first 60 characters of the tag URL are logged.
        AzLog.d(TAG, "📝 AdTagUrl: ${adTagUrl.take(60)}...")

        try {
            // Crear AdsConfiguration
            val adsConfig = MediaItem.AdsConfiguration.Builder(Uri.parse(adTagUrl))
                .setAdsId(adTagUrl)
                .build()

            // Crear nuevo MediaItem con la configuración
            val newMediaItem = MediaItem.Builder()
                .setUri(content.url)
                .setAdsConfiguration(adsConfig)
                .build()

            // Guardar posición actual antes de cambiar
            val currentPosition = exoPlayer.currentPosition
            // Position and play state are read before setMediaItem, because replacing the item
            // resets both.
            val wasPlaying = exoPlayer.isPlaying

            AzLog.d(TAG, "⏳ Configurando MediaItem con ads...")

            // Configurar el MediaItem
            exoPlayer.setMediaItem(newMediaItem)
            // The seek comes before prepare so loading starts at the saved position. A zero
            // position is skipped and the item keeps its default start.
            if (currentPosition > 0L) {
                exoPlayer.seekTo(currentPosition)
            }
            exoPlayer.prepare()

            // Restaurar estado de reproducción
            if (wasPlaying || content.startPosition == 0L) {
                exoPlayer.playWhenReady = true
            }

            AzLog.d(TAG, "✅ Workaround aplicado - Ads deberían reproducirse")

        } catch (e: Exception) {
            // The exception is logged and swallowed, so the caller is not told whether the item
            // was replaced.
            Log.e(TAG, "❌ Error configurando ads manualmente", e)
            Log.e(TAG, "   Tipo: ${e.javaClass.simpleName}")
            Log.e(TAG, "   Mensaje: ${e.message}")
        }
    }

}
