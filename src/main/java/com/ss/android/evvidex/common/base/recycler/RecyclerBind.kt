@file:JvmName("RecyclerBind")
package com.ss.android.evvidex.common.base.recycler

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Finds a view of an item layout on first use: `val title: TextView by bind(itemView, R.id.title)`.
 */
fun <T : View> bind(view: View, @IdRes idRes: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { view.findViewById<T>(idRes)!! }

@Suppress("UNUSED_PARAMETER")
fun <T : View> bind(holder: RecyclerView.ViewHolder, view: View, @IdRes idRes: Int): Lazy<T> = bind(view, idRes)
