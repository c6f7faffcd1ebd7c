/*
 * Models one row of a multi-type list: a date header, a photo or a tag, each with its own info
 * object, and identity decided by a generated itemId. The factory methods set the type, take the
 * next id from a shared counter and fill only the matching info field, so the other two stay null.
 */
package com.bytedance.bdtracker

import com.chad.library.adapter.base.entity.MultiItemEntity

class TimelineItem : MultiItemEntity {
    // 0: date header, 1: photo, 2: tag
    var type = 1
    var header: HeaderInfo? = null
    var photo: PhotoInfo? = null
    var tag: TagInfo? = null
    var itemId: Long = 0

    /**
     * Per-item selection flag, separate from equality and type.
     */
    private var isSelected = false

    fun getSelected(): Boolean {
        return isSelected
    }

    fun setSelected(selected: Boolean) {
        isSelected = selected
    }

    override fun getItemType(): Int {
        return type
    }

    /**
     * Text for the row, chosen by type. A tag row yields its cover URL, and a missing info object
     * or an unknown type yields an empty string.
     */
    val displayText: String
        get() {
            return when (type) {
                1 -> {
                    photo?.dateLabel ?: ""
                }
                2 -> {
                    tag?.coverUrl ?: ""
                }
                0 -> {
                    header?.text ?: ""
                }
                else -> {
                    ""
                }
            }
        }

    /**
     * Equality and hashCode use only itemId, so two items built from the same photo by separate
     * factory calls are not equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other !is TimelineItem) {
            false
        } else other.itemId == itemId
    }

    override fun hashCode(): Int {
        return itemId.hashCode()
    }

    class HeaderInfo(val text: String?)

    class PhotoInfo {
        var photoId: Long = 0
        var thumbUrl: String? = ""
        var previewUrl: String? = ""
        var originUrl: String? = ""
        var dateLabel: String? = ""
    }

    class TagInfo {
        var localId: String? = ""
        var name: String? = ""
        var tagId: Long = 0
        var coverUrl: String? = ""
    }

    companion object {

        /**
         * Shared counter read with post-decrement, so the first item gets 0, the next gets -1, and
         * so on, and ids never repeat unless the counter is reset.
         */
        var nextId: Long = 0

        fun createHeader(text: String): TimelineItem {
            val item = TimelineItem()
            item.type =
                0
            item.itemId =
                nextId--
            item.header =
                HeaderInfo(text)
            return item
        }

        /**
         * The photo id goes into PhotoInfo, while itemId comes from the counter. As a result, the
         * same photo gets a new identity each time it is built.
         */
        fun createPhoto(
            photoId: Long,
            thumbUrl: String?,
            previewUrl: String?,
            originUrl: String?,
            dateLabel: String?
        ): TimelineItem {
            val item = TimelineItem()
            item.type =
                1
            item.itemId =
                nextId--
            val info = PhotoInfo()
            info.photoId = photoId
            info.thumbUrl = thumbUrl
            info.previewUrl = previewUrl
            info.originUrl = originUrl
            info.dateLabel =
                dateLabel
            item.photo =
                info
            return item
        }

        fun createTag(
            localId: String,
            name: String?,
            tagId: Long,
            coverUrl: String?
        ): TimelineItem {
            val item = TimelineItem()
            item.type = 2
            item.itemId = nextId--
            val info = TagInfo()
            info.localId = localId
            info.name = name
            info.tagId = tagId
            info.coverUrl = coverUrl
            item.tag = info
            return item
        }
    }
}
