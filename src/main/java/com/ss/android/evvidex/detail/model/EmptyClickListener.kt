/*
 * A single shared click listener that does nothing when clicked.
 */
package com.ss.android.evvidex.detail.model

import android.view.View

internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
