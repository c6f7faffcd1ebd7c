package com.ss.android.evvidex.common.share

import platform.social.share.SharePlatform
import platform.social.share.ShareListener
import rx.Subscriber

/**
 * Hands the outcome of one platform's share to the chain of ShareUtils.multiShareLink: a share
 * done or cancelled moves the chain on to the next platform (onNext), an error ends it.
 */
class ShareInnerListener(private val subscriber: Subscriber<in Any?>) : ShareListener {

    override fun onResult(platform: SharePlatform) {
        subscriber.onNext(platform)
    }

    override fun onCancel(platform: SharePlatform) {
        subscriber.onNext(platform)
    }

    override fun onError(platform: SharePlatform, throwable: Throwable) {
        subscriber.onError(throwable)
    }
}
