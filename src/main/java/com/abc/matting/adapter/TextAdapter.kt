/*
 * Lists text and sticker presets from resource ids and tags those needing VIP with a text label.
 * Unlike StickerAdapter, the tag depends only on the item's needVip flag, so VIP users still see
 * it. Taps report both the index and the bean to OnTextClickListener.
 */
package com.abc.matting.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.abc.matting.R
import com.abc.matting.bean.StickerBean
import com.elmemex.base.baseclass.RecyclerViewHolder

/**
 * 文字和贴纸adapter
 */
class TextAdapter : RecyclerView.Adapter<RecyclerViewHolder>() {

    private var stickerList = emptyArray<StickerBean>()
    private var listener: OnTextClickListener ?= null

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.loadResource(R.id.img, stickerList[position].showResId)
        if (stickerList[position].needVip) {
            holder.findView<TextView>(R.id.tv_vip).visibility = View.VISIBLE
        } else {
            holder.findView<TextView>(R.id.tv_vip).visibility = View.GONE
        }
        holder.itemView.setOnClickListener {
            // Both values come from the position captured when the row was bound.
            listener?.onTextClick(position, stickerList[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        return RecyclerViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_text, parent, false)
        )
    }

    fun setListener(callback: OnTextClickListener) {
        listener = callback;
    }

    interface OnTextClickListener {
        fun onTextClick(index:Int,sticker: StickerBean);
    }

    override fun getItemCount(): Int {
        return stickerList.size
    }

    /**
     * Replaces the array and redraws every row; an empty array leaves the list blank.
     */
    fun setStickerList(list: Array<StickerBean>) {
        stickerList = list;
        notifyDataSetChanged()
    }
}
