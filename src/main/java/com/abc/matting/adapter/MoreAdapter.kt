/*
 * Lists every picture with its file name and forwards preview, rename, delete and long-press
 * actions by position to an OnMoreActionListener. setPictures supplies the list and setSelectMode
 * switches the delete buttons on or off. Both redraw every row, because onBindViewHolder reads
 * selectMode and the list on each bind.
 */
package com.abc.matting.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.abc.matting.R
import com.abc.matting.bean.PictureBean
import com.elmemex.base.baseclass.RecyclerViewHolder

class MoreAdapter : RecyclerView.Adapter<RecyclerViewHolder>() {
    private var pictures: List<PictureBean> = ArrayList()
    private var selectMode = false
    private var callback: OnMoreActionListener? = null
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerViewHolder {
        return RecyclerViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_more, viewGroup, false)
        )
    }

    override fun onBindViewHolder(recyclerViewHolder: RecyclerViewHolder, position: Int) {
        recyclerViewHolder.loadUrl(R.id.img, pictures[position].filePath)
        recyclerViewHolder.setText2(R.id.fileName, pictures[position].fileName)
        // The delete button shows only in select mode. While it is GONE it receives no taps, so
        // delete can only be reported in that mode.
        if (selectMode) {
            recyclerViewHolder.findView( R.id.delete).visibility = View.VISIBLE
        } else {
            recyclerViewHolder.findView( R.id.delete).visibility = View.GONE
        }
        recyclerViewHolder.findView(R.id.img).setOnClickListener{
            callback?.onPreview(position)
        }
        recyclerViewHolder.findView(R.id.rename).setOnClickListener{
            callback?.onRename(position)
        }
        recyclerViewHolder.findView(R.id.delete).setOnClickListener{
            callback?.delete(position)
        }
        recyclerViewHolder.findView(R.id.img).setOnLongClickListener{
            callback?.onLongPress(position)
            // Returning true consumes the long press, so the same gesture does not also trigger
            // onPreview.
            true
        }
    }

    fun setCallback(callback: OnMoreActionListener) {
        this.callback = callback
    }

    fun setPictures(list: List<PictureBean>) {
        pictures = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return pictures.size
    }

    /**
     * Example: true makes every row show its delete button when it rebinds, and false hides them
     * all.
     */
    fun setSelectMode(b: Boolean) {
        selectMode = b
        notifyDataSetChanged()
    }

    interface OnMoreActionListener {
        fun onPreview(position: Int)
        fun onRename(position: Int)
        fun onLongPress(position: Int)
        fun delete(position: Int)
    }
}
