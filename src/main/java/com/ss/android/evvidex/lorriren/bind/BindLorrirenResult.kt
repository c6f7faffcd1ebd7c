package com.ss.android.evvidex.lorriren.bind

/** The answer to a bind (authorize) request. */
class BindLorrirenResult {
    var success: Boolean = false
}
