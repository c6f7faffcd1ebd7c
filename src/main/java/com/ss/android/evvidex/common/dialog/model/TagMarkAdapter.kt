package com.ss.android.evvidex.common.dialog.model

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.account.model.TagMarkModel
import com.ss.android.evvidex.common.dialog.controller.TagMarkDialogFragment

/**
 * The tags of the tag mark dialog, each a check box with the tag's name.
 */
class TagMarkAdapter(val fragment: TagMarkDialogFragment) :
    BaseQuickAdapter<TagMarkModel, BaseViewHolder>(R.layout.item_tag_mark) {

    override fun convert(helper: BaseViewHolder, item: TagMarkModel) {
        helper.getView<CheckBox>(R.id.cb_check_view)?.apply {
            text = item.tagName
            isChecked = item.checked
        }
    }
}
