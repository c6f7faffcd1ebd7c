package com.ss.android.evvidex.common.helper

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher whose callbacks all do nothing unless overridden.
 */
interface SimpleTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
