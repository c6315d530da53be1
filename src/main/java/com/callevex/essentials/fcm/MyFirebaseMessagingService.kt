/*
 * Turns incoming Firebase Cloud Messaging messages into in-app local broadcasts and, for logged-in
 * users, system notifications that open SplashActivity. onMessageReceived logs the message, then
 * sends any notification payload to handleNotification and any data payload to handleDataMessage,
 * in that order. handleDataMessage copies every known data key into an Intent and hands it to
 * sendNotification, which builds the PendingIntent, channel and notification. onNewToken is the
 * only writer here of the stored push token. Foreground state and login state are both read from
 * CommonUtils and Preferences on every message.
 */
package com.callevex.essentials.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.callevex.essentials.R
import com.callevex.essentials.activity.SplashActivity
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences

import java.util.Date

import org.json.JSONException

class MyFirebaseMessagingService : FirebaseMessagingService() {
    val TAG: String = MyFirebaseMessagingService::class.java.simpleName
    /**
     * A message carrying both payloads goes down both paths, so the app gets two local broadcasts.
     * Any exception from the data path is swallowed, so a bad payload never reaches Firebase.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        try {
            Log.d(TAG, " remoteMessage = $remoteMessage")
        }catch (e : Exception){}
        try {
            Log.d(TAG, " Notification = ${remoteMessage.notification}")
        }catch (e : Exception){}
        try {
            Log.d(TAG, " NotificationData = ${remoteMessage.data}")
        }catch (e : Exception){}

        if (remoteMessage.notification != null) {
            // A string template turns a null body into the four-character text "null", so
            // listeners always get a non-null message.
            handleNotification("${remoteMessage.notification!!.body}")
        }

        if (remoteMessage.data.isNotEmpty()) {
            if (remoteMessage.data.size > 0) {
                Log.e(TAG, "Data Payload: " + remoteMessage.data)
                try {
                    handleDataMessage(remoteMessage)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Each new token overwrites the previous value under PREF_FCM_TOKEN. Code that reads the
     * preference therefore always sees the latest token.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Preferences.setPreference(this, Constant.PREF_FCM_TOKEN, token)
    }

    /**
     * In the background this does nothing, so the only foreground cue for a notification payload
     * is the broadcast plus the sound.
     */
    private fun handleNotification(message: String) {
        if (!CommonUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            val pushNotification = Intent(Constant.PUSH_NOTIFICATION)
            pushNotification.putExtra(Constant.NOTIFICATION_MESSAGE, message)
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification)
            // play notification sound
            CommonUtils.playNotificationSound(getApplicationContext())
        }
    }

    /**
     * Missing keys come back as null and are still put into the Intent as null extras. The local
     * broadcast at the top goes out whether or not the user is logged in or a notification
     * follows.
     */
    private fun handleDataMessage(message: RemoteMessage) {
        try {
            val title = message.data["title"]
            val chatMessage = message.data["message"]
            val type = message.data["type"]
            val entityId = message.data["entity_id"]
            val senderId = message.data["sender_id"]
            val notificationId = message.data["notification_id"]
            val badge = message.data["badge"]
            val notification_count = message.data["notification_count"]
            val pushNotification = Intent(Constant.PUSH_NOTIFICATION)
            pushNotification.putExtra(Constant.NOTIFICATION_MESSAGE, chatMessage)
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(pushNotification)
            val mIntent = Intent(getApplicationContext(), SplashActivity::class.java)
            mIntent.putExtra(Constant.NOTIFICATION_TITLE, title)
            mIntent.putExtra(Constant.NOTIFICATION_MESSAGE, chatMessage)
            mIntent.putExtra(Constant.NOTIFICATION_TYPE, type)
            mIntent.putExtra(Constant.NOTIFICATION_ENTITY_ID, entityId)
            mIntent.putExtra(Constant.NOTIFICATION_SENDER_ID, senderId)
            mIntent.putExtra(Constant.NOTIFICATION_ID, notificationId)
            mIntent.putExtra(Constant.NOTIFICATION_BADGE, badge)
            mIntent.putExtra(Constant.NOTIFICATION_COUNT, notification_count)
            mIntent.putExtra(Constant.IS_FROM_NOTIFICATION, Constant.IS_FROM_FCM)
            // Both branches post only for a logged-in user and differ only in how a missing title
            // or message is rejected. Here `!!` throws, there an explicit throw does, and the
            // catch below swallows it either way. So a data message without "title" or "message"
            // produces the broadcast but no system notification.
            if (!CommonUtils.isAppIsInBackground(getApplicationContext())) {
                // app is in foreground
                if (Preferences.getPreference_boolean(getApplicationContext(), Constant.PREFERENCE_IS_LOGIN)) {
                    sendNotification(getApplicationContext(), title!!, chatMessage!!, mIntent)
                }
            } else {
                if (Preferences.getPreference_boolean(getApplicationContext(), Constant.PREFERENCE_IS_LOGIN)) {
                    if (title == null) throw NullPointerException()
                    if (chatMessage == null) throw NullPointerException()
                    sendNotification(getApplicationContext(), title, chatMessage, mIntent)
                }
            }
        } catch (e: JSONException) {
            e.message
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * The caller-built intent is reused as-is, so its extras reach SplashActivity when the
     * notification is tapped.
     */
    private fun sendNotification(mContext: Context, title: String, message: String, intent: Intent) {
        // If SplashActivity is already in the task, the activities above it are cleared rather
        // than a second copy stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Id is the send time in whole seconds, so 5_000_123 ms gives id 5000; two messages in the
        // same second share an id and the later one replaces the earlier. It is also the request
        // code, so each notification's tap carries its own extras.
        val notificationId = (Date().time / 1000 % Int.MAX_VALUE).toInt()
        // FLAG_ONE_SHOT lets the tap fire only once.
        val pendingIntent = PendingIntent.getActivity(mContext, notificationId, intent, PendingIntent.FLAG_ONE_SHOT)
        val channelId = getString(R.string.default_notification_channel_id)
        // Channels exist only from Android O. Creating one again with an existing id leaves the
        // user's settings for that channel in place. The resource string serves as both the
        // channel id and its visible name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(channelId,
                    getString(R.string.default_notification_channel_id),
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setChannelId(channelId)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_notification)
            notificationBuilder.setColor(Color.BLACK)
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_notification)
            notificationBuilder.setColor(Color.BLACK)
        }
        // The same seconds-based id keys both the notification and its PendingIntent, so a later
        // post in the same second replaces both.
        notificationManager.notify(notificationId, notificationBuilder.build())
    }
}
