/*
 * Provides a do-nothing completion action for the image-processing subscription.
 */
package com.bytedance.bdtracker

import rx.functions.Action0

internal object EmptyCallback : Action0 {
    override fun call() {
    }
}
