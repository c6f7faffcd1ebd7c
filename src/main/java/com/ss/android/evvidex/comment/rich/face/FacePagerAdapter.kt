/*
 * Splits the repository's faces into ViewPager pages of 21 (3 rows of 7). Each page's list is
 * fetched once, at construction. A new page inflates a layout whose TCFaceGridView gets that
 * page's faces, 7 columns and the current click action. Pages already created keep the action they
 * were given, so setFaceClickAction should come before pages are instantiated.
 */
package com.ss.android.evvidex.comment.rich.face

import com.bytedance.bdtracker.EmotionFaceRepository
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.ss.android.evvidex.R

import platform.http.PageLifecycle
import platform.util.action.Action1

class FacePagerAdapter(private val mLifecycle: PageLifecycle) : PagerAdapter() {

    private val pages = ArrayList<List<FaceInfo>>()
    init {
        // count calls getCount, so the repository size at construction fixes how many pages are
        // fetched.
        for(index in 0 until count) {
            pages.add(EmotionFaceRepository.getFacePage(index))
        }
    }

    private var faceClickAction : Action1<FaceInfo>? = null

    fun setFaceClickAction(faceClickAction: Action1<FaceInfo>?){
        this.faceClickAction = faceClickAction
    }

    override fun instantiateItem(container: ViewGroup, index: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.layout_comment_face_page, container, false)
        val pageView = view.findViewById<TCFaceGridView>(R.id.face_page_fl_body)
        // An index outside the fetched pages leaves the grid without faces.
        if (index < pages.size && index >= 0) {
            pageView.setFaces(pages[index], mLifecycle, 7)
            pageView.faceClickAction = faceClickAction
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` is View) {
            container.removeView(`object`)
        }
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    /**
     * Rounds up. For example, 50 faces / 21 = 2.38, which gives 3 pages, the last holding 8 faces.
     */
    override fun getCount(): Int = Math.ceil(EmotionFaceRepository.faces.size.toDouble() / PAGE_SIZE).toInt()

    companion object {
        private const val COLUMNS = 7
        private const val ROWS = 3
        private const val PAGE_SIZE = ROWS * COLUMNS
    }

}
