/*
 * Handles Firebase Cloud Messaging events for the app. New tokens are saved in shared preferences
 * under FIREBASE_TOKEN. Each incoming message goes to the Insider SDK when its data source is
 * "Insider", or becomes a local notification when its data keys include tipo and contenido (case
 * ignored). The local path takes the title and body from data fields, falling back to the
 * notification block, copies every data entry into the extras of the intent that opens
 * AztecaDeportesStartActivity, makes sure the channel exists, and posts the notification. Messages
 * that match neither rule are silently dropped.
 */
package com.cyvirix.insider

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import com.galneria.utils.sharedPrefs.SharedPrefUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.cyvirix.deportes.AztecaDeportesStartActivity
import com.cyvirix.deportes.R
import com.useinsider.insider.Insider

class InsiderFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        SharedPrefUtils.saveSharedPreference(applicationContext, "FIREBASE_TOKEN", token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Check if the message is from Insider
        if (remoteMessage.data.containsKey("source") && remoteMessage.data["source"].equals("Insider",false)) {
            Insider.Instance.handleFCMNotification(this, remoteMessage)
            return
        }
        // Only payloads carrying both "tipo" and "contenido" in data are shown
        val keyTipo = remoteMessage.data.keys.any { it.equals(KEY_N_TIPO,true) }
        val keyContent = remoteMessage.data.keys.any { it.equals(KEY_N_CONTENIDO, true) }
        if (keyTipo && keyContent) {
            sendNotification(remoteMessage)
            return
        }
    }

    private fun sendNotification(remoteMessage: RemoteMessage) {
        val channelId = "default_channel_id"
        val channelName = "Default Channel"

        // Extract title and message directly from remote message payload
        val title: String = remoteMessage.data["title"]
            ?: remoteMessage.notification?.title
            ?: getString(R.string.app_name)

        // The body is taken from the first field found: for example, data {message: "Gol", body:
        // "x"} gives "Gol", and the empty string is used when no field is present.
        val body = remoteMessage.data["message"]
            ?: remoteMessage.data["body"]
            ?: remoteMessage.notification?.body
            ?: ""

        // Intent to launch Activity when notification is clicked
        val intent = Intent(this, AztecaDeportesStartActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Put all extras from the payload into the intent
        remoteMessage.data.forEach { (key, value) -> intent.putExtra(key, value)  }

        // Request code 0 is reused for every notification, so FLAG_UPDATE_CURRENT replaces the
        // extras of any pending intent still waiting with the latest payload's extras.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_launcher_foreground_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setSound(soundUri)
            .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Creating a channel that already exists makes no new channel, so calling this on every
        // message is harmless.
        val channel = NotificationChannel(
            channelId,
            channelName,
            NotificationManager.IMPORTANCE_DEFAULT
        )
        notificationManager.createNotificationChannel(channel)

        // The fixed id 0 means each new notification replaces the one already shown, not stacking
        // beside it.
        notificationManager.notify(0, notificationBuilder.build())
    }
    companion object {
        const val KEY_N_TIPO = "tipo"
        const val KEY_N_CONTENIDO = "contenido"

    }
    val TAG = "InsiderFirebaseMessagingService"
}
