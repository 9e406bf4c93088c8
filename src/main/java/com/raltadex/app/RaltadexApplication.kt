/*
 * On every application start, registers the low-importance, badge-free notification channel whose
 * ID NavigationService uses. Registering an existing ID again leaves its importance unchanged, and
 * if no NotificationManager is returned, nothing is created.
 */
package com.raltadex.app

import android.app.NotificationChannel
import android.app.NotificationManager
import com.raltadex.app.service.NavigationService
import di.BaseApplication

class RaltadexApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        val channel = NotificationChannel(
            NavigationService.CHANNEL_ID,
            getString(R.string.notification_channel_name),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = getString(R.string.notification_channel_desc)
            setShowBadge(false)
        }
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }
}
