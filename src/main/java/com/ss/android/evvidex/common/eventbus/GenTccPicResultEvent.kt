package com.ss.android.evvidex.common.eventbus

import com.ss.android.evvidex.common.entity.PhotoSelectedPram

/**
 * Posted by GenTccPicService when it has made (or failed to make) the title-card images; on
 * success photoSelectedPram holds the name, the background and the watermark images.
 */
class GenTccPicResultEvent(
        @JvmField val isSuccess: Boolean,
        @JvmField val photoSelectedPram: PhotoSelectedPram)
