package com.ss.android.evvidex.application

import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * The channel_setting object of the app settings (AppSettingsModel.channelSetting). Nothing reads
 * its fields, so it keeps none.
 */
@KeepClassAndMembers
class AppChannelSettingModel : Serializable
