/*
 * A bottom-anchored dialog that loads a tag list from the server, lets the user check tags and
 * passes the checked ones to a listener on submit. onCreateDialog sets up the window, onCreateView
 * inflates the layout, and onViewCreated wires the select-all box, item clicks and submit button
 * before starting the fetch and the entry animation. selectedList and each model's checked flag
 * are kept in step by the click handlers. isSingleSelection starts false and is set only when the
 * fetch succeeds; it changes how item clicks behave and hides select-all.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.CheckBox

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.bdtracker.TagMarkApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.account.model.TagMarkListResultModel
import com.ss.android.evvidex.account.model.TagMarkModel
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.dialog.model.TagMarkAdapter
import com.ss.android.evvidex.common.util.LogcatUtils

import platform.android.extension.setVisible
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult

class TagMarkDialogFragment : BaseDialogFragment() {
	private lateinit var mRootView: View
	private lateinit var btnSubmit: Button
	private lateinit var cbSelectAll: CheckBox
	/**
	 * Models currently checked; submit is enabled only while this is non-empty.
	 */
	private var selectedList = ArrayList<TagMarkModel>()
	private var mListener: TagMarkDialogListener? = null
	private lateinit var mAdapter : TagMarkAdapter
	private var isSingleSelection = false
	interface TagMarkDialogListener : BaseDialogFragment.BaseDialogListener{
		fun onDismiss()
		fun onSubmitClick(choices: List<TagMarkModel>)
	}

	/**
	 * Only a TagMarkDialogListener is kept; any other listener leaves mListener null, so the
	 * dismiss and submit callbacks are skipped.
	 */
	override fun onReceiveDialogListener(listener: BaseDialogFragment.BaseDialogListener) {
		super.onReceiveDialogListener(listener)
		if (listener is TagMarkDialogListener){
			this.mListener = listener
		}
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		return super.onCreateDialog(savedInstanceState).apply {
			// The dialog must already have a window here, or this throws.
			val window: Window = window!!
			window.requestFeature(Window.FEATURE_NO_TITLE)
			window.decorView.setPadding(0, 0, 0, 0)
			val params = window.attributes
			params.gravity = Gravity.BOTTOM
			params.width = WindowManager.LayoutParams.MATCH_PARENT
			params.height = WindowManager.LayoutParams.WRAP_CONTENT
			// A colour of 0 is fully transparent, so only the inflated layout's own background
			// shows.
			window.setBackgroundDrawable(ColorDrawable(0))
			window.attributes = params
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		mRootView  = inflater.inflate(R.layout.dialog_tag_select_layout, container, false)
		return mRootView
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		mRootView.setOnClickListener {
			// Allowing state loss lets a tap dismiss the dialog even after its state has been
			// saved.
			dismissAllowingStateLoss()
		}
		cbSelectAll = mRootView.findViewById(R.id.btn_select_all)!!
		// The box's new state is copied to every model, and selectedList is rebuilt as either all
		// models or none.
		cbSelectAll.setOnClickListener {
			val dataSource = mAdapter.data
			dataSource.forEach {
				it.checked =  cbSelectAll.isChecked
			}
			selectedList.clear()
			if( cbSelectAll.isChecked) {
				selectedList.addAll(dataSource)
			}
			btnSubmit.isEnabled = selectedList.size > 0
			mAdapter.setNewData(dataSource)
		}
		val recyclerView: RecyclerView? = mRootView.findViewById(R.id.tag_recyclerView)
		recyclerView?.addItemDecoration( DividerItemDecoration( EvviDexApplication.instance(), DividerItemDecoration.HORIZONTAL) )
		recyclerView?.addItemDecoration( DividerItemDecoration( EvviDexApplication.instance(), DividerItemDecoration.VERTICAL) )
		mAdapter = TagMarkAdapter(this)
		// In single mode every check is cleared first, so only the tapped item ends up checked. In
		// multi mode the model is removed first, so the add below never duplicates it.
		mAdapter.setOnItemClickListener { adapter, view, position ->
			val cbSelect  = view.findViewById<CheckBox>(R.id.cb_check_view)
			if (cbSelect != null) {
				val datas = mAdapter.data
				if (datas.size > position) {
					val model = datas[position]
					var submitEnable = false
					if (isSingleSelection){
						datas.forEach {
							it.checked = false
						}
						selectedList.clear()
						mAdapter.notifyDataSetChanged()
					} else {
						if (selectedList.contains(model)){
							selectedList.remove(model)
						}
					}
					cbSelect.isChecked = !cbSelect.isChecked
					model.checked  = cbSelect.isChecked
					if (cbSelect.isChecked) {
						selectedList.add(model)
					}else {
						selectedList.remove(model)
					}
					// Select-all follows whether every item is selected; for example, with 3 tags
					// of which 2 are selected, tapping the third gives 3 >= 3 and select-all
					// becomes checked.
					cbSelectAll.isChecked = selectedList.size >= datas.size
					submitEnable = if ( selectedList.size > 0 )   true else false
					btnSubmit.isEnabled = submitEnable
				}
			}
		}

		// Assigned before any click can fire, so the handlers above can use it.
		btnSubmit = mRootView.findViewById(R.id.btn_submit)!!
		btnSubmit.setOnClickListener {
			if (selectedList.size > 0){
				mListener?.onSubmitClick(selectedList)
				dismiss()
			} else {
				ToastUtils.show("请选择标签")
			}
		}
		recyclerView!!.adapter = mAdapter
		getTagList()
		tryShowAnim(true)

	}

	/**
	 * On show, the view slides up from one of its own heights below its place and fades in from 0
	 * to 1. On hide, it slides down by its own height and its alpha stays at 1. Both last 400 ms,
	 * and the method returns true.
	 */
	private fun tryShowAnim(isShowAnim: Boolean, listener: Animation.AnimationListener? = null): Boolean {
		var handle = false
		run {
			val set = AnimationSet(true)
			var animation: Animation = TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, if (isShowAnim) 1.0f else 0.0f, Animation.RELATIVE_TO_SELF,
					if (isShowAnim) 0.0f else 1.0f)
			animation.duration = 400
			animation.interpolator = DecelerateInterpolator()
			set.addAnimation(animation)
			animation = AlphaAnimation(if (isShowAnim) 0.0f else 1.0f, 1.0f)
			animation.interpolator = DecelerateInterpolator(3.0f)
			animation.duration = 400L
			set.addAnimation(animation)
			mRootView.startAnimation(set)
		}
		handle = true
		return handle
	}

	private fun getTagList(){
		TagMarkApi.fetchTagMarkList(object : JsonResponseHandler<TagMarkListResultModel>(){

			override fun lifecycle(): PageLifecycle? {
				// Ties the request to this fragment as its page lifecycle.
				return this@TagMarkDialogFragment
			}

			override fun success(data: TagMarkListResultModel) {
				// An empty list leaves the adapter's current data unchanged.
				if (data.tagList.size > 0){
					mAdapter.setNewData(data.tagList)
				}
				// a count of at most one allows picking a single tag only
				isSingleSelection = data.count  <= 1
				// For example, a count of 3 keeps multi-select and shows the box, while a count of
				// 1 hides it.
				cbSelectAll.setVisible(!isSingleSelection)
			}

			override fun failed(r: FailedResult) {
				super.failed(r)
				// dismiss() can throw once the fragment's state is saved, so the exception is
				// logged instead.
				try {
					dismiss()
				}catch (e :Throwable){
					LogcatUtils.logException(e)
				}

			}
		})
	}

	override fun onDismiss(dialog: DialogInterface) {
		// The exit animation starts and the listener is told before the base class finishes
		// dismissing.
		tryShowAnim(false)
		mListener?.onDismiss()
		try {
			super.onDismiss(dialog)
		} catch (e: Throwable) {
			LogcatUtils.logException(e)
		}
	}


	companion object{

		fun makeFragment(): TagMarkDialogFragment {
			val fragment = TagMarkDialogFragment()
			// Attaches an empty arguments bundle; no options are passed in.
			fragment.arguments = Bundle()
			return fragment
		}
	}
}
