package com.ss.android.evvidex.common.util

/**
 * A dialog with a close icon, whose subclasses add their content (addContentView); it is shown
 * in the same frame as InnerCloseIconDialogFragment.
 */
abstract class OverlayCloseIconDialogFragment : InnerCloseIconDialogFragment()
