/*
 * Shows up to eight picture thumbnails, and the eighth also serves as an entry to the full list.
 * getItemCount caps the count and getItemViewType flags index 7. onBindViewHolder uses that flag
 * to show the more overlay, loads a resized rounded thumbnail and sends taps to the
 * OnPictureActionListener.
 */
package com.abc.matting.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.abc.matting.R
import com.abc.matting.bean.PictureBean
import com.elmemex.base.BaseApplication
import com.elmemex.base.baseclass.RecyclerViewHolder

import unnamed.DisplayUtils

class MainPicAdapter : RecyclerView.Adapter<RecyclerViewHolder>() {
    /**
     * Thumbnail edge of 78 dp, converted to pixels once with the application context. It is used
     * for both the width and the height.
     */
    private val thumbSize = DisplayUtils.dp2px(BaseApplication.application, 78f)
    private var callback: OnPictureActionListener? = null
    private var pictures: List<PictureBean> = ArrayList()
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerViewHolder {
        return RecyclerViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_main_pic, viewGroup, false)
        )
    }

    override fun onBindViewHolder(recyclerViewHolder: RecyclerViewHolder, position: Int) {
        // Type 1 occurs only at index 7. Other positions get the default type from the superclass.
        if (getItemViewType(position) == 1) {
            recyclerViewHolder.findView<View>(R.id.more).visibility = View.VISIBLE
        } else {
            recyclerViewHolder.findView<View>(R.id.more).visibility = View.GONE
        }
        val img = recyclerViewHolder.findView<ImageView>(R.id.img)
        img.setOnClickListener{
            callback?.onPicClick(position)
        }
        // The listener is set on every row, but only the visible overlay at index 7 can be tapped.
        recyclerViewHolder.findView<View>(R.id.more).setOnClickListener{
            callback?.onMoreClick()
        }
        val path = pictures[position].filePath

        recyclerViewHolder.loadUrlResized(img, 6f, path, thumbSize, thumbSize)
    }

    fun setCallback(callback: OnPictureActionListener) {
        this.callback = callback
    }

    fun setPictures(list: List<PictureBean>) {
        pictures = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Example: 5 pictures give 5 rows and no overlay. 12 pictures give 8 rows, and the last
        // one shows the overlay.
        return if (pictures.size < 8) pictures.size else 8
    }

    // the last visible slot shows the "more" entry
    override fun getItemViewType(position: Int): Int {
        return if (position == 7) 1 else super.getItemViewType(position)
    }

    interface OnPictureActionListener {
        fun onMoreClick()
        fun onPicClick(position: Int)
    }
}
