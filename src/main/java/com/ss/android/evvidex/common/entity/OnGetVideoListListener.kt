package com.ss.android.evvidex.common.entity

import androidx.fragment.app.FragmentActivity

/**
 * Receives the device's videos grouped into buckets; activity hosts the loader that reads them.
 */
abstract class OnGetVideoListListener(val activity: FragmentActivity) {
    abstract fun onGetVideoList(bucketList: MutableList<MediaBucket>)
}
