/*
 * On creation, the service promotes itself to the foreground with a low-importance notification
 * and then immediately asks to stop; onDestroy removes that notification. getNotification is
 * public, so other callers can build the same notification.
 */
package com.ss.android.evvidex.common.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.bytedance.bdtracker.AppUtils

class AliveKeeperService : Service() {

    companion object {

        /**
         * Notification ID passed to startForeground, which requires a non-zero value.
         */
        const val SERVICE_ID = 1
        private const val CHANNEL_ID = "alive_keeper"

        @JvmStatic
        fun getNotification(context: Context): Notification {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Creating a channel that already exists under this ID makes no duplicate, so this
                // can run on every call.
                manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Background", NotificationManager.IMPORTANCE_LOW))
            }
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(AppUtils.statusIconRes)
                    .setContentTitle(" ").build()

            return notification
        }

    }

    override fun onCreate() {
        super.onCreate()
        startForeground(SERVICE_ID, getNotification(this))
        // If a client is bound, the service stays alive until it unbinds, despite this call.
        stopSelf()
    }

    override fun onDestroy() {
        stopForeground(true)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder {
        // Returns a plain Binder with no methods, so binding only keeps the service alive.
        return Binder()
    }
}
