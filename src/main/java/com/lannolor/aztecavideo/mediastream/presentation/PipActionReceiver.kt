/*
 * Receives the picture-in-picture play/pause and close broadcasts and forwards them to one
 * listener held in the companion object. A repeat of the same action less than 300 ms after the
 * previous one is dropped, and unknown actions are only logged. A listener must be set through
 * setActionListener before broadcasts arrive, or received actions reach no handler.
 */
package com.lannolor.aztecavideo.mediastream.presentation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import com.lannolor.aztecavideo.AzLog

/**
 * Receiver para manejar acciones de los botones del PIP.
 * Recibe broadcasts de los botones play/pause y close en el PIP.
 */
class PipActionReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_PLAY_PAUSE = "com.lannolor.aztecavideo.PIP_PLAY_PAUSE"
        const val ACTION_CLOSE = "com.lannolor.aztecavideo.PIP_CLOSE"
        private const val TAG = "PipActionReceiver"
        private const val DEBOUNCE_MS = 300L
        /**
         * Debounce state sits in the companion, so it is shared by every receiver instance.
         */
        private var lastAction: String? = null
        private var lastActionAt: Long = 0L

        // Referencia estática a un listener para manejar las acciones
        private var actionListener: PipActionListener? = null

        /**
         * Passing null clears the listener, after which actions are logged but not handled.
         */
        fun setActionListener(listener: PipActionListener?) {
            actionListener = listener
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        AzLog.d(TAG, "Received PIP action: $action")
        AzLog.d(TAG, "Action listener is ${if (actionListener == null) "NULL" else "SET"}")

        val now = SystemClock.elapsedRealtime()
        // A null action is never debounced. For example, PLAY_PAUSE at 1000 ms and again at 1250
        // ms gives a delta of 250, which is dropped, while a repeat at 1300 ms gives 300 and
        // passes.
        if (action != null && action == lastAction && (now - lastActionAt) < DEBOUNCE_MS) {
            AzLog.d(TAG, "Debounced duplicate action: $action (delta=${now - lastActionAt}ms)")
            return
        }
        // This is recorded before dispatch, so an unknown action also starts its own debounce
        // window.
        lastAction = action
        lastActionAt = now

        when (action) {
            ACTION_PLAY_PAUSE -> {
                AzLog.d(TAG, "Executing PLAY_PAUSE action")
                actionListener?.onPlayPause()
            }
            ACTION_CLOSE -> {
                AzLog.d(TAG, "Executing CLOSE action")
                actionListener?.onClose()
            }
            else -> {
                Log.w(TAG, "Unknown action received: $action")
            }
        }
    }

    /**
     * Interface para manejar las acciones desde el PIP.
     */
    interface PipActionListener {
        fun onPlayPause()
        fun onClose()
    }
}
