/*
 * Row view for one template in the browser's horizontal list. bind shows the effect name and, when
 * there is an icon, loads its first URL with Glide. It then sets the holder as the row's click
 * listener, which reports the row's adapter position to the listener that the adapter supplied.
 */
package com.ss.android.evvidex.photomovie.demo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ss.android.evvidex.photomovie.R
import com.ss.android.evvidex.photomovie.domain.PhotoMovieTemplate

class MovieViewHolder(inflater: LayoutInflater, parent: ViewGroup, private val clickListener: TemplateListAdapter.OnItemClickListener):
    RecyclerView.ViewHolder(inflater.inflate(R.layout.template_list_item, parent, false)),
    View.OnClickListener {

    private val titleView: TextView = itemView.findViewById(R.id.text)
    private val imageView: ImageView = itemView.findViewById(R.id.image)

    fun bind(template: PhotoMovieTemplate) {
        titleView.text = template.getEffect().name
        template.getEffect().iconUrl?.let {
            Glide.with(imageView.context).load(it.urlList[0]).into(imageView)
        }
        this.itemView.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // adapterPosition is read at click time, so it gives the row's current place even after
        // the list has changed.
        clickListener?.onItemClick(view, adapterPosition)
    }
}
