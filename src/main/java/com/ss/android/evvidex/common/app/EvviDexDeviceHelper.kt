package com.ss.android.evvidex.common.app

import android.content.Context
import android.content.Intent

/**
 * Holds the device id and install id in memory; they are kept in AppSettingManager's file, and
 * a new device id is announced with the "action_device_id_has_value" broadcast.
 */
object EvviDexDeviceHelper {

    const val ACTION_DEVICE_ID_HAS_VALUE = "action_device_id_has_value"

    private var deviceId: String = ""
    private var installId: String = ""

    @JvmStatic
    fun instance(): EvviDexDeviceHelper = this

    @JvmStatic
    fun getDeviceId(): String {
        if (deviceId.isEmpty()) {
            deviceId = AppSettingManager.getDeviceId()
        }
        return deviceId
    }

    @JvmStatic
    fun getInstallId(): String {
        if (installId.isEmpty()) {
            installId = AppSettingManager.getInstallId()
        }
        return installId
    }

    @JvmStatic
    fun updateDeviceId(id: String?) {
        if (!id.isNullOrEmpty()) {
            deviceId = id
        }
    }

    @JvmStatic
    fun updateInstallId(id: String?) {
        if (!id.isNullOrEmpty()) {
            installId = id
            AppSettingManager.modify(AppSettingManager.KEY_INSTALL_ID, id)
        }
    }

    /** Stores a new device id; whenSaved runs only when the id was not empty. */
    @JvmStatic
    fun saveAppDeviceId(id: String?, whenSaved: () -> Unit) {
        if (!id.isNullOrEmpty()) {
            updateDeviceId(id)
            AppSettingManager.modify(AppSettingManager.KEY_DEVICE_ID, id)
            whenSaved()
        }
    }

    @JvmStatic
    fun sendBroadcast(context: Context, deviceId: String?, installId: String?) {
        val intent = Intent(ACTION_DEVICE_ID_HAS_VALUE)
        intent.setPackage(context.packageName)
        intent.putExtra(AppSettingManager.KEY_DEVICE_ID, deviceId)
        intent.putExtra(AppSettingManager.KEY_INSTALL_ID, installId)
        context.sendBroadcast(intent)
    }
}
