/*
 * Binds a picture circle post into the shared feed item layout, showing one large image or up to
 * three thumbnails with a count label. updateImageContainer routes item clicks to
 * postItemClickAction and then builds the image area. The image count picks the single or the
 * multiple layout, and a cached view for that layout comes from the recycle bin or is inflated.
 * The view's class then decides the branch: ImageView for the single layout and ViewGroup for the
 * multiple one. Each shown image gets a click listener that reports the card and that image's id
 * to imageClickAction, which must be set before binding to take effect.
 */
package com.ss.android.evvidex.feed.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.ui.tools.RecycleBin

import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import platform.util.action.Action1
import platform.util.action.Action2

class CirclePicPostViewHolder(
        pageLifecycle: PageLifecycle,
        pageRefer: PageRefer,
        itemView: View,
        recycleBin: RecycleBin<View>?
) : BaseCirclePostFeedViewHolder(itemView, pageLifecycle, pageRefer, recycleBin) {

    companion object {

        @JvmStatic
        fun create(
                pageLifecycle: PageLifecycle,
                pageRefer: PageRefer,
                recycleBin: RecycleBin<View>?,
                view: View?
        ): CirclePicPostViewHolder {
            val v = view ?: BaseViewHolder.makeView(BaseCirclePostFeedViewHolder::class.java)
            return CirclePicPostViewHolder(pageLifecycle, pageRefer, v, recycleBin)
        }

    }

    /**
     * Read only at bind time; when null, no image gets a click listener, and setting it later does
     * not reach views already bound.
     */
    var imageClickAction: Action2<PostCard, String>? = null

    override fun updateImageContainer(postCard: PostCard) {
        // Item clicks forward this card to postItemClickAction and do nothing while that is null.
        itemClickAction = Action1 {
            postItemClickAction?.action(postCard)
        }
        updateImageView(pageLifecycle, mContainerView, postCard, imageClickAction, recycleBin)
    }



    private fun updateImageView(pageLifecycle: PageLifecycle, containerView: LinearLayout, postCard: PostCard, imageClickAction: Action2<PostCard, String>?, recycleBin: RecycleBin<View>?) {

        //设置container里面的view
        val size = postCard.images.size
        // A post with no images adds nothing and leaves the container's visibility as it was.
        if (size == 0) {
            return
        }
        // Exactly one image selects the single layout. Any larger count selects the multiple
        // layout.
        val resLayoutId: Int = when (size) {
            1 -> {
                R.layout.circle_image_list_item_single
            }
            else -> {
                R.layout.circle_image_list_item_multiple
            }
        }
        // A null recycle bin or an empty cache for this layout falls through to inflation; the
        // view is inflated unattached because addView attaches it below.
        var container = recycleBin?.get(resLayoutId)
        if (container == null) {
            container = LayoutInflater.from(containerView.context).inflate(resLayoutId, containerView, false)
        }
        if (container != null) {
            // Tags the view with its layout resource so it can later be cached and fetched under
            // the matching key.
            container.setTag(R.id.cache_layout_res_id, resLayoutId)
            //设置图片
            if (container is ImageView) {
                //单图
                val imageEntity = postCard.images[0] as ImageEntity
                val params: LinearLayout.LayoutParams
                if (imageEntity.width > 0 && imageEntity.height > 0) {
                    val heightWidth = getShowWidthHeight(imageEntity.width, imageEntity.height)
                    // The non-null assertions throw if getShowWidthHeight returns a null half,
                    // whereas the film holder skips null halves.
                    params = LinearLayout.LayoutParams(heightWidth.first!!, heightWidth.second!!)
                } else {
                    params = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                containerView.addView(
                        container,
                        params
                )
                // 这个地方我们是直接创建container，还是从复用池中拿，拿的方式是tag里面拿，所以我们需要将container看做什么就转什么，这样才能进行显示图像
                showImage(pageLifecycle, container, imageEntity)
                setImageListener(container, imageEntity, postCard, imageClickAction)
            } else if (container is ViewGroup) {
                // The multiple layout always fills the width and wraps its height, whatever the
                // image sizes.
                containerView.addView(container, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                val picId1 = container.findViewById<ImageView>(R.id.pic_id_1)
                picId1?.let {
                    val imageEntity = postCard.images[0] as ImageEntity
                    showImage(pageLifecycle, picId1, imageEntity)
                    setImageListener(picId1, imageEntity, postCard, imageClickAction)

                    //多图
                    val picId3 = container.findViewById<ImageView>(R.id.pic_id_3)
                    val tvPhotoCount = container.findViewById<TextView>(R.id.tv_photo_count)

                    // A recycled view may still show the previous post's third image and count, so
                    // both are reset before filling; INVISIBLE keeps the third slot's space in the
                    // row.
                    picId3?.visibility = View.INVISIBLE
                    tvPhotoCount?.visibility = View.GONE

                    val picId2 = container.findViewById<ImageView>(R.id.pic_id_2)
                    picId2?.let {
                        // Worked case: 2 images fill slots 1 and 2 and leave slot 3 invisible with
                        // no count; 5 images fill all three slots and show the count label.
                        if (size > 1) {
                            val imageEntity2nd = postCard.images[1] as ImageEntity
                            picId2.visibility = View.VISIBLE
                            showImage(pageLifecycle, picId2, imageEntity2nd)
                            setImageListener(picId2, imageEntity2nd, postCard, imageClickAction)

                            if (size > 2) {
                                // Without a third slot, binding stops here, so neither the third
                                // image nor the count label is shown.
                                if (picId3 == null) {
                                    return
                                }

                                val imageEntitThird = postCard.images[2] as ImageEntity
                                picId3.visibility = View.VISIBLE
                                showImage(pageLifecycle, picId3, imageEntitThird)
                                if (size > 3) {
                                    tvPhotoCount?.visibility = View.VISIBLE

                                    // The label shows the total image count, for example 5 for
                                    // five images, not the number beyond the third.
                                    tvPhotoCount?.text = size.toString()
                                }
                                setImageListener(picId3, imageEntitThird, postCard, imageClickAction)
                            }

                        } else
                            picId2.visibility = View.INVISIBLE

                    }


                }


            }
        }
    }

    /**
     * A listener is attached through noDoubleClick only when an action exists.
     */
    private fun setImageListener(imageView: ImageView, imageEntity: ImageEntity, postCard: PostCard, imageClickAction: Action2<PostCard, String>?) {
        if (imageClickAction != null) {
            imageView.noDoubleClick(ImageClickListener(imageView, imageClickAction, postCard, imageEntity))
        }
    }

    /**
     * Captures the card and the tapped image, so each listener reports its own image's id through
     * the shared action.
     */
    private class ImageClickListener(
            private val imageView: ImageView,
            private val action: Action2<PostCard, String>,
            private val postCard: PostCard,
            private val imageEntity: ImageEntity
    ) : rx.functions.Action1<Void?> {
        override fun call(aVoid: Void?) {
            // The click event carries no data; the image id comes from getImg_id of the captured
            // entity.
            action.action(postCard, imageEntity.getImg_id())
        }
    }

}
