/*
 * RxJava subscriber that accepts Unit values and does nothing with them.
 */
package com.ss.android.evvidex.publish.controller

import rx.functions.Action1

/**
 * @功能:忽略收到的值
 */
object UnitConsumer: Action1<Unit> {
    override fun call(t: Unit?) {
        consume(t)
    }
    private fun consume(t:Unit?){

    }
}
