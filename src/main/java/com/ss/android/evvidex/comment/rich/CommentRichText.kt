/*
 * Builds styled comment text by turning bracketed face codes into inline images, link markup into
 * colored or clickable spans, and registered @names into colored mention spans. Each parse entry
 * point rebuilds the shared text builder, clears both span lists and queues new spans in
 * outputSpans. applySpans then places the new spans and re-attaches any spans captured from the
 * input, trimmed around the new ones. The sites list feeds mention detection and grows through
 * addSite and through names taken from links, and it is kept across parses. countSpans reads
 * outputSpans, so it reflects only the latest parse.
 */
package com.ss.android.evvidex.comment.rich

import com.bytedance.bdtracker.EmotionFaceRepository
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.URLSpan
import android.view.View

import com.ss.android.evvidex.comment.rich.face.FaceInfo
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil
import com.ss.android.evvidex.common.entity.SiteEntity

import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.Stack

/**
 * 评论的富文本
 */
class CommentRichText {
    /**
     * Names that addSiteSpans matches as mentions; this class never clears it, so entries from
     * earlier parses keep matching.
     */
    private val sites = arrayListOf<SiteEntity>()
    /**
     * Spans captured from the caller's input by collectSpans, at input positions; only
     * parseRichText fills it, and adjustSpans trims it before the spans are reattached.
     */
    private val originalSpans = LinkedList<SpanEntry>()
    /**
     * Spans created by the current parse, placed by applySpans and counted by countSpans.
     */
    private val outputSpans = LinkedList<SpanEntry>()

    /**
     * Replaced on each successful parse; every span step reads and mutates this builder.
     */
    var text = SpannableStringBuilder("")
        private set

    /**
     * Handles display text and returns the input untouched when it or context is null or the input
     * is empty. Otherwise it snapshots the input's spans, parses HTML, adds face images and
     * clickable links, and reattaches the snapshot.
     */
    fun parseRichText(
        context: Context?,
        editable: CharSequence?,
        textSize: Float
    ): CharSequence? {
        if (editable != null && editable.isNotEmpty() && context != null) {
            originalSpans.clear()
            outputSpans.clear()
            // Must run before fromHtml, because the parsed result carries only spans derived from
            // the markup.
            collectSpans(editable)
            var spanned = Html.fromHtml(editable.toString())
            text = if (spanned is SpannableStringBuilder) {
                spanned
            } else {
                SpannableStringBuilder(spanned)
            }
            // Clears any face images and click spans before fresh ones are added.
            removeSpans(CenteredImageSpan::class.java)
            removeSpans(UrlClickSpan::class.java)
            addFaceImages(context, textSize.toInt())
            addUrlSpans(context)
            applySpans()
            return text
        }
        return editable
    }

    /**
     * Handles text being edited. With needStripColor, the range is first deleted along with any
     * color or image span it touches. Markup is parsed only when the text holds both "</a>" and
     * "href". Returns editable unchanged when context is null or stripping yields null.
     */
    fun parseRichTextWithRange(
        context: Context?,
        editable: CharSequence?,
        textSize: Float,
        needStripColor: Boolean,
        rangeStart: Int,
        rangeEnd: Int,
    ): CharSequence? {
        val input = when {
            needStripColor -> stripRange(editable, rangeStart, rangeEnd)
            else -> editable
        }
        if (input != null && context != null) {
            originalSpans.clear()
            outputSpans.clear()
            text = when {
                input.contains("</a>") && input.contains("href") -> {
                    val spanned = Html.fromHtml(input.toString())
                    if (spanned is SpannableStringBuilder) {
                        spanned
                    } else {
                        SpannableStringBuilder(spanned)
                    }
                }
                else -> {
                    // An existing builder is used as is, so the caller's own object becomes text
                    // and is changed in place.
                    if (input is SpannableStringBuilder) {
                        input
                    } else {
                        SpannableStringBuilder(input)
                    }
                }
            }
            // Old mention colors and images are dropped so they are rebuilt from the current text
            // and sites.
            removeSpans(RichColorSpan::class.java)
            removeSpans(CenteredImageSpan::class.java)
            convertMentionLinks()
            // convertMentionLinks runs before addSiteSpans so that names taken from links are
            // already in sites.
            addFaceImages(context, textSize.toInt())
            addSiteSpans()
            // originalSpans is empty on this path, so applySpans only places the new spans.
            applySpans()
            return text
        }
        return editable
    }

    /**
     * Records each span of a Spanned input with its start, end and flags; plain text yields
     * nothing.
     */
    private fun collectSpans(editable: CharSequence?) {
        editable?.let {
            if (it.isNotEmpty() && it is Spanned) {
                var spans = it.getSpans(0, it.length, Any::class.java)
                for (span in spans) {
                    originalSpans.add(
                        SpanEntry(
                            span,
                            it.getSpanStart(span),
                            it.getSpanEnd(span),
                            it.getSpanFlags(span)
                        )
                    )
                }
            }
        }
    }

    /**
     * Deletes the range plus every color or image span touching it, so a mention or face goes away
     * whole. A collapsed range targets the one character before the cursor, and a cursor at 0
     * returns the text unchanged. Example: "ab@Tom c" with a color span on [2,6) and cursor 6
     * gives range [5,6), a union of [2,6) and the result "ab c". Returns null for null, empty or
     * non-Spanned input.
     */
    private fun stripRange(editable: CharSequence?, rangeStart: Int, rangeEnd: Int): String? {
        editable?.let {
            if (it.isNotEmpty() && it is Spanned) {
                var colorSpans = it.getSpans(0, it.length, ForegroundColorSpan::class.java)
                var imgSpans = it.getSpans(0, it.length, ImageSpan::class.java)
                var removeSpans = arrayListOf<Any>()
                removeSpans.addAll(colorSpans)
                removeSpans.addAll(imgSpans)
                val string = it.toString()
                var start = rangeStart
                val end: Int
                if (start == rangeEnd) {
                    start -= 1
                    end = start + 1
                    if (start < 0) {
                        return string
                    }
                } else {
                    // Works out to rangeEnd.
                    end = start + (rangeEnd - rangeStart)
                }
                val addRanges = arrayListOf<Pair<Int, Int>>()
                addRanges.add(Pair(start, end))
                for (span in removeSpans) {
                    val spanStart = it.getSpanStart(span)
                    val spanEnd = it.getSpanEnd(span)
                    // A span ending exactly at start still counts. Example: cursor 7 in "ab@Tom c"
                    // gives range [6,7), the union with [2,6) is [2,7), and the result is "abc".
                    if (spanEnd < start) {
                        continue
                    }
                    if (spanStart >= end) {
                        continue
                    }
                    addRanges.add(Pair(spanStart, spanEnd))
                }
                // The smallest start and largest end form one region, so any plain text lying
                // between two touched spans is deleted too.
                var minRangeStart = Int.MAX_VALUE
                var maxRangeEnd = -1
                for (range in addRanges) {
                    if (range.first < minRangeStart) {
                        minRangeStart = range.first
                    }
                    if (range.second > maxRangeEnd) {
                        maxRangeEnd = range.second
                    }
                }
                var frontPart = string.substring(0, minRangeStart)
                var rearPart = string.substring(maxRangeEnd, string.length)
                return "$frontPart$rearPart"
            }
        }
        return null
    }

    /**
     * Matches bracket pairs with a stack so the innermost pair closes first. An unmatched ']' is
     * ignored, and pairs with nothing between them are skipped. The text including its brackets,
     * such as "[smile]" at 0..6, is looked up and, if both a face and its image exist, queued as
     * an image span over [0,7).
     */
    private fun addFaceImages(context: Context, textSize: Int) {
        val stack = Stack<Int>()
        for ((i, c) in text.withIndex()) {
            if (c == '[') {
                stack.push(i)
            } else if (c == ']') {
                if (stack.size > 0) {
                    val start = stack.pop()
                    if (start + 1 < text.length && i > start + 1) {
                        val subText = text.subSequence(start, i + 1).toString()
                        val faceInfo = findFaceInfo(subText)
                        faceInfo?.let { faceEntity ->
                            val imageSpan = createFaceSpan(context, faceEntity, textSize)
                            imageSpan?.let { span ->
                                outputSpans.add(SpanEntry(span, start, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE))
                            }
                        }
                    }
                }
            }
        }
    }

    private fun addSiteSpans() {
        val parts = text.split("@")
        if (parts.isNotEmpty()) {
            var findIndex = parts[0].length
            for (i in 1..parts.size - 1) {
                for (site in sites) {
                    val formatted = formatMention(site)
                    val sub = formatted.substring(1)
                    if (parts[i].startsWith(sub)) {
                        val newStart = findIndex
                        val newEnd = findIndex + sub.length
                        val newSpan = RichColorSpan()
                        if (newStart >= 0) {
                            val spanEntry = SpanEntry(newSpan, newStart, newEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            spanEntry.isMention = true
                            spanEntry.siteName = site.name
                            outputSpans.add(spanEntry)
                        }
                        break
                    }
                }
                // The extra one accounts for the '@' that split removed.
                findIndex += parts[i].length + 1
            }
        }
    }


    /**
     * Replaces each link span with a mention-colored span over the same range. When the link text
     * starts with '@', the rest is taken as a name and, if no site has it, added to sites as a
     * placeholder so that addSiteSpans can also mark it.
     */
    private fun convertMentionLinks() {
        val spans = text.getSpans(0, text.length, URLSpan::class.java)
        for (span in spans) {
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            val flags = text.getSpanFlags(span)
            val newSpan = RichColorSpan()
            if (start + 1 < text.length && text[start] == '@') {
                val name = text.subSequence(start + 1, end).toString()
                val site = sites.find {
                    it.name == name
                }
                if (site == null) {
                    val emptySite = RichEmptySiteEntity()
                    emptySite.name = name
                    sites.add(emptySite)
                }
            }
            text.removeSpan(span)
            outputSpans.add(SpanEntry(newSpan, start, end, flags))
        }
    }

    /**
     * Swaps each link span for a clickable span holding the same URL, queued with the link's own
     * range and flags.
     */
    private fun addUrlSpans(context: Context) {
        removeSpans(UrlClickSpan::class.java)
        val spans = text.getSpans(0, text.length, URLSpan::class.java)
        for (span in spans) {
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            val flags = text.getSpanFlags(span)
            val url = span.url
            val newSpan = UrlClickSpan(url, context)
            text.removeSpan(span)
            outputSpans.add(SpanEntry(newSpan, start, end, flags))
        }
    }

    /**
     * Trims the captured spans so that none overlaps the new range [start, end). A span fully
     * inside is dropped, one starting inside is cut to begin at end, and one ending inside is cut
     * to stop at start. One covering the whole range keeps only the part before start. Example:
     * captured [0,10) with a new span at [3,5) becomes [0,3).
     */
    private fun adjustSpans(entry: SpanEntry) {
        val addLinkedList = LinkedList<SpanEntry>()
        val removeSpans = LinkedList<SpanEntry>()
        val newRange = entry.start until entry.end
        for (original in originalSpans) {
            if ((original.start in newRange)) {
                if ((original.end - 1).let { it in newRange }) {
                    removeSpans.add(original)
                    continue
                }
                removeSpans.add(original)
                addLinkedList.add(SpanEntry(original.span, entry.end, original.end, original.flags))
                continue
            }
            if ((original.end - 1).let { it in newRange }) {
                removeSpans.add(original)
                addLinkedList.add(SpanEntry(original.span, original.start, entry.start, original.flags))
                continue
            }
            if (original.start < entry.start && original.end >= entry.end) {
                removeSpans.add(original)
                addLinkedList.add(SpanEntry(original.span, original.start, entry.start, original.flags))
                continue
            }
        }
        originalSpans.removeAll(removeSpans)
        originalSpans.addAll(addLinkedList)
    }

    /**
     * New spans go first, each trimming the captured ones. Captured spans are then set at their
     * input positions; those starting past the end are skipped, and ends are clamped to the text
     * length.
     */
    private fun applySpans() {
        for (entry in outputSpans) {
            adjustSpans(entry)
            text.setSpan(entry.span, entry.start, entry.end, entry.flags)
        }
        for (entry in originalSpans) {
            if (entry.start > text.length) {
                continue
            }
            text.setSpan(
                entry.span,
                entry.start,
                if (entry.end > text.length) text.length else entry.end,
                entry.flags
            )
        }
    }

    fun addSite(user: SiteEntity) {
        sites.add(user)
    }

    /**
     * The trailing space is what addSiteSpans requires after a name.
     */
    fun formatMention(user: SiteEntity): String {
        return "@${user.name} "
    }

    fun countSpans(type: Class<out CharacterStyle>): Int {
        var countedMentions = HashSet<String>()
        var count = 0
        for (span in outputSpans) {
            if (type.isInstance(span.span)) {
                if (span.isMention && span.siteName.isNotEmpty()) {
                    if (countedMentions.contains(span.siteName)) {
                        continue
                    }
                    countedMentions.add(span.siteName)
                }
                count++
            }
        }
        return count
    }

    private fun removeSpans(type: Class<out CharacterStyle>) {
        for (span in text.getSpans(0, text.length, type)) {
            text.removeSpan(span)
        }
    }

    /**
     * Compares the full bracketed text, brackets included, with each face's value; returns null
     * when none matches.
     */
    private fun findFaceInfo(subText: String): FaceInfo? {
        return EmotionFaceRepository.faces.find {
            it.value == subText
        }
    }

    /**
     * Loads the face image from the app's assets by face name; any failure returns null, and the
     * code stays as text. The bounds leave a 5% inset: textSize 40 gives padding 2 and bounds from
     * 2 to 38, a 36-pixel icon.
     */
    private fun createFaceSpan(context: Context, faceEntity: FaceInfo, textSize: Int): ImageSpan? {
        val drawable: Drawable
        try {
            drawable = context.assets.open("toutiao_emotion_icons/${faceEntity.name}").use {
                Drawable.createFromStream(it, null)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            return null
        }
        val padding = (textSize * 0.05).toInt()
        val iconSize = textSize - padding
        try {
            drawable.setBounds(padding, padding, iconSize, iconSize)
            return CenteredImageSpan(drawable)
        } catch (e: Throwable) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Centers the image between the line's top and bottom rather than on the baseline. Example:
     * top 0, bottom 50 and a 36-pixel-high image give a shift of 25 - 18 = 7.
     */
    class CenteredImageSpan(d: Drawable) : ImageSpan(d) {
        override fun draw(
            canvas: Canvas,
            text: CharSequence?,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            canvas.save()
            val transY = ((bottom + top) / 2 -
                    (drawable.bounds.bottom - drawable.bounds.top) / 2)
            canvas.translate(x, transY.toFloat())
            drawable.draw(canvas)
            canvas.restore()
        }
    }

    /**
     * Snapshot of a span with its range and flags; isMention and siteName are set only by
     * addSiteSpans and read by countSpans.
     */
    class SpanEntry(val span: Any, val start: Int, val end: Int, val flags: Int) {
        var isMention: Boolean = false
        var siteName: String = ""
    }

    class RichColorSpan : ForegroundColorSpan(Color.parseColor("#3F87FF"))

    /**
     * Holds the context weakly so the span does not keep it alive. A click does nothing when the
     * URL is null or empty or the context is gone.
     */
    class UrlClickSpan(private val url: String?, context: Context?) : ClickableSpan() {
        private val mContext: WeakReference<Context?> = WeakReference(context)

        override fun onClick(view: View) {
            if (url != null && url.isNotEmpty() && mContext.get() != null) {
                BridgeUtil.jumpByUrl(mContext.get(), null, url, "")
            }
        }

        /**
         * Same color as mentions, without underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#3F87FF")
            ds.isUnderlineText = false
        }
    }

    /**
     * Placeholder site carrying only a name taken from link text.
     */
    internal class RichEmptySiteEntity : SiteEntity()
}
