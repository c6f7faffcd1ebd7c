/*
 * Lists TagEntity rows for single selection and keeps the choice as the isSelectedToTop flag on
 * the entity objects themselves. A tap on a row's root clears every flag, sets the tapped one and
 * rebinds all rows, and getSelectedTag returns the first flagged entity.
 */
package com.ss.android.evvidex.detail.circle

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.entity.TagEntity

class TopCircleDialogTagAdapter(private val tags: List<TagEntity>) :
        BaseQuickAdapter<TagEntity, BaseViewHolder>(R.layout.layout_top_circle_tag_list_item, tags) {

    init {
        setOnItemChildClickListener { _, view, position ->
            if (position >= 0 && position < data.size) {
                when (view.id) {
                    R.id.dialog_top_topic_ll_root -> {
                        // Clearing first leaves at most one flag set after any tap, even if
                        // several entities arrived already flagged.
                        unselectAll()
                        data[position].isSelectedToTop = true
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: TagEntity) {
        bindTag(helper, item)
    }

    protected fun bindTag(helper: BaseViewHolder?, tagModel: TagEntity?) {
        helper ?: return
        tagModel ?: return
        helper.setText(R.id.dialog_top_topic_tv_tag_name, tagModel.tag_name)
                .setVisible(R.id.dialog_top_topic_iv_selected, tagModel.isSelectedToTop)
                .addOnClickListener(R.id.dialog_top_topic_ll_root)
    }

    private fun unselectAll() {
        data.forEach { t -> t.isSelectedToTop = false }
    }

    fun getSelectedTag(): TagEntity? {
        // Null if no entity is flagged.
        return data.filter { t -> t.isSelectedToTop }
                .firstOrNull()
    }
}
