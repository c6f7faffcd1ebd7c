/*
 * Turns an event into share payloads for QQ, Moments and Weibo. All three use the event's url and
 * the icon from makeIcon, but only the QQ payload changes its title or content with the event's
 * type. Moments and Weibo always use the '#'-prefixed event title. The companion's getFirstShowTag
 * picks, by a fixed priority, which tag from a list to show.
 */
package com.ss.android.evvidex.common.share.model

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.entity.TagEntity
import com.ss.android.evvidex.feed.model.EventInfoModel
import platform.social.share.model.BaseImage
import platform.social.share.model.ILinkModel
import platform.social.share.model.MomentsLink
import platform.social.share.model.QQLink
import platform.social.share.model.WeiboLink

class EventLinkModel(val event: EventInfoModel) : ILinkModel {

    /**
     * Competition types swap in the prize text only when prizeDesc has text; otherwise they keep
     * the default content. The red-packet title, built from the bare title without '#', applies
     * only to non-competition events. A "competition" event that is also a packet event keeps the
     * '#' title, because the else-if is never reached.
     */
    override fun toQQ(): QQLink {
        var shareTitle = context.getString(R.string.share_event_title, "#${event.title}")
        var shareContent = context.getString(R.string.share_event_content_1)
        if (event.eventType == "competition" || event.eventType == "video_competition") {
            if (!event.prizeDesc.isNullOrEmpty()) {
                shareContent = context.getString(R.string.share_event_content_2, event.prizeDesc)
            }
        } else if (event.isPacketEvent){
            shareTitle = context.getString(R.string.share_event_red_packet_title, event.title)
        }
        return QQLink(
                shareTitle,
                shareContent,
                makeIcon(),
                event.url
        )
    }

    override fun toMoments(): MomentsLink {
        return MomentsLink(
                context.getString(R.string.share_event_title, "#${event.title}"),
                makeIcon(),
                event.url
        )
    }

    override fun toWeibo(): WeiboLink {
        return WeiboLink(
                context.getString(R.string.share_event_title, "#${event.title}"),
                makeIcon(),
                event.url
        )
    }

    /**
     * Yields null both when images is empty and when its first entry is an empty string.
     */
    private fun makeIcon(): BaseImage? {
        val image = event.images.firstOrNull() ?: ""
        return if (image != "")
            BaseImage.fromUrl(image)
        else
            null
    }

    companion object {
        /**
         * The order is: an event tag that is a photo-film event, then an open event tag, then any
         * event tag. If no tag is an event tag, the first tag is used. A null or empty list gives
         * null.
         */
        fun getFirstShowTag(tags: List<TagEntity>?): TagEntity? {
            val tagEntity: TagEntity? = if (tags == null || tags.isEmpty()) {
                null
            } else {
                tags.find { it.isEventTag() && it.isPhotoFilmEvent() } ?: tags.find { it.isEventTag() && it.isOpen() } ?: tags.find { it.isEventTag() }
                ?: tags[0]
            }
            return tagEntity
        }
    }
}
