/*
 * Click listener whose onClick does nothing, so clicks are consumed silently.
 */
package com.ss.android.evvidex.mine.controller

import android.view.View

internal object EmptyClickListener : View.OnClickListener {
	override fun onClick(v: View?) {}
}
