/*
 * Actions that the React Native bridge module forwards to its host: opening content, turning the
 * gesture on or off, popping the screen, and a more-operations request.
 */
package com.ss.android.evvidex.common.rn

interface RNCallback {
    fun open(type: String?, id: String?, siteId: String?)
    fun openGesture()
    fun closeGesture()
    fun popViewController()
    fun moreOperate(type: String?, url: String?, title: String?, content: String?, image_url: String?)
}
