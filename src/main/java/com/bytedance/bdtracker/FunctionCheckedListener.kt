/*
 * Adapts a Kotlin lambda to CompoundButton's checked-change listener, forwarding the button and
 * the new checked state unchanged.
 */
package com.bytedance.bdtracker

import android.widget.CompoundButton

class FunctionCheckedListener(private val callback: ((CompoundButton, Boolean) -> Unit)) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        callback.invoke(buttonView, isChecked)
    }

}
