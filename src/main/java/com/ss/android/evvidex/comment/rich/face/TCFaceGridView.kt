/*
 * FrameLayout holding a RecyclerView grid of faces. Every constructor creates the empty grid, and
 * faces appear only after setFaces. Each setFaces call with a non-empty list builds a new layout
 * manager and FaceGridAdapter and fills it. It also installs a click listener that passes the
 * tapped face to faceClickAction. An empty list only hides the grid.
 */
package com.ss.android.evvidex.comment.rich.face

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter

import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.util.action.Action1

class TCFaceGridView : FrameLayout {

    private lateinit var gridView : RecyclerView
    private lateinit var gridAdapter : FaceGridAdapter
    private lateinit var lifecycle : PageLifecycle
    /**
     * Read at click time, so a later assignment applies to clicks on the existing grid.
     */
    var faceClickAction : Action1<FaceInfo>? = null

    constructor(context: Context) : super(context) {
        initGridView()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        initGridView()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr){
        initGridView()
    }

    private fun initGridView(){
        gridView = RecyclerView(context)
        addView(gridView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Defaults to screen-matched cell sizing.
     */
    fun setFaces(faces: List<FaceInfo>, lifecycle: PageLifecycle, columns: Int) {
        setFaces(faces, lifecycle, columns, true)
    }

    fun setFaces(faces: List<FaceInfo>, lifecycle: PageLifecycle, columns: Int, matchScreen: Boolean){
        // Stored even when the list is empty and no adapter is built.
        this.lifecycle = lifecycle
        if(faces.isNotEmpty()){
            gridView.setVisible(true)
            gridView.layoutManager = GridLayoutManager(context, columns)
            // A new adapter each call, because column count and sizing mode are fixed at
            // construction.
            gridAdapter = FaceGridAdapter(lifecycle, columns, matchScreen)
            gridView.adapter = gridAdapter
            gridAdapter.setNewData(faces)
            gridAdapter.notifyDataSetChanged()
            gridAdapter.onItemClickListener = object :BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                    if (adapter is FaceGridAdapter){
                        // Skips positions outside the adapter's current data.
                        if(position < adapter.data.size && position >= 0){
                            faceClickAction?.action(adapter.data[position])
                        }
                    }
                }
            }
        } else {
            // The previous adapter, if any, stays attached but hidden.
            gridView.setVisible(false)
        }
    }

}
