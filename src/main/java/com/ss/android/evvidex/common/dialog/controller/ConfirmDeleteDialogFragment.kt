package com.ss.android.evvidex.common.dialog.controller

import com.ss.android.evvidex.common.fragment.PageName

/**
 * The bottom confirm dialog asking whether to delete, reported under its own page name.
 */
@PageName("dialog_confirm_delete")
class ConfirmDeleteDialogFragment : ConfirmBottomDialogFragment()
