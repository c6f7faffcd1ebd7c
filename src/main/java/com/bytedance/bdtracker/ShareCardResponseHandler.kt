/*
 * Adapts the JSON callback of the card request to an Rx subscriber. Success emits the parsed model
 * once and completes; failure ends the stream with a RuntimeException carrying the failed result's
 * text.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.publish.model.ShareCardModel

import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult

import rx.Subscriber

class ShareCardResponseHandler(private val subscriber: Subscriber<in ShareCardModel>) : JsonResponseHandler<ShareCardModel>() {

    // delivery to subscriber
    override fun success(data: ShareCardModel) {
        subscriber.onNext(data)
        subscriber.onCompleted()
    }

    // failed
    override fun failed(result: FailedResult) {
        subscriber.onError(RuntimeException(result.toString()))
    }
}
