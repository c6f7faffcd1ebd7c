/*
 * Carries the name of the opening page and a content id between screens through Bundle or Intent
 * extras, and reads them back on the other side. The writers store pageName under the referer key,
 * so on the receiving page readRefer returns the sender's page name. The readers return an empty
 * string when the bundle or the key is absent.
 */
package com.ss.android.evvidex.common.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle

const val KEY_PAGE_REFER = "referer"
const val KEY_REFER_CONTENT_ID = "referer_content_id"

@JvmName("newBundleOf")
fun newBundle(pageRefer: PageRefer) : Bundle = pageRefer.newBundle()

@JvmName("newIntentOf")
fun newIntent(pageRefer: PageRefer) : Intent = pageRefer.newIntent()

fun PageRefer.newBundle() : Bundle {
    return Bundle().apply {
        putString(KEY_PAGE_REFER, pageName)
        putString(KEY_REFER_CONTENT_ID, referContentId)
    }
}

fun PageRefer.newIntent() : Intent {
    return Intent().apply {
        putExtra(KEY_PAGE_REFER, pageName)
        putExtra(KEY_REFER_CONTENT_ID, referContentId)
    }
}

fun readRefer(extra : Bundle?) : String {
    return extra?.getString(KEY_PAGE_REFER)?:""
}

fun readReferContentId(extra : Bundle?) : String {
    return extra?.getString(KEY_REFER_CONTENT_ID)?:""
}

fun newRefer(pPageName:String, pRefer:String, pActivityContext: Activity?, pReferContentId:String = "") : PageRefer {
    return object : PageRefer {
        override fun getActivityContext(): Activity? = pActivityContext
        override fun getPageRefer(): String = pRefer
        override fun getPageName(): String = pPageName
        override fun getReferContentId(): String = pReferContentId
    }
}
