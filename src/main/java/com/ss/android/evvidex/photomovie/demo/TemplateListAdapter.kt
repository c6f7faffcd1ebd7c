/*
 * Binds each item to a MovieViewHolder, which gets the click listener when it is created.
 */
package com.ss.android.evvidex.photomovie.demo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ss.android.evvidex.photomovie.domain.PhotoMovieTemplate

/**
 * The film templates in a row; a tap on one goes to the listener with its position.
 */
class TemplateListAdapter(var items: List<Any>, private val clickListener: OnItemClickListener) :
    RecyclerView.Adapter<MovieViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(v: View, i: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MovieViewHolder {
        // Each holder gets the same listener that the adapter was built with.
        return MovieViewHolder(LayoutInflater.from(parent.context), parent, clickListener)
    }

    override fun onBindViewHolder(holder: MovieViewHolder, position: Int) {
        // Items must be PhotoMovieTemplate instances, since each is cast before it is bound.
        holder.bind(items[position] as PhotoMovieTemplate)
    }

    override fun getItemCount(): Int = items.size
}
