/*
 * Shows sticker thumbnails from resource ids and hands the tapped sticker to
 * OnStickerClickListener. The VIP tip appears only for stickers that need VIP while the user isn't
 * VIP, and otherwise it is GONE rather than INVISIBLE. Unlike the background adapter, a tap is
 * forwarded even for a locked sticker, so any gating is left to the listener.
 */
package com.abc.matting.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.abc.matting.R
import com.abc.matting.bean.StickerBean
import com.elmemex.base.baseclass.RecyclerViewHolder
import unnamed.VipManager

class StickerAdapter : RecyclerView.Adapter<RecyclerViewHolder>() {

    private var stickerList = emptyArray<StickerBean>()
    private var listener: OnStickerClickListener ?= null;
    private lateinit var context: Context


    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.loadResource(R.id.img, stickerList[position].showResId)
        // There is no ad-unlock check here: only the sticker's flag and the user's VIP status
        // decide the tip.
        if (stickerList[position].needVip&&!VipManager.isVip()){
            holder.findView<ImageView>(R.id.vip_tip).visibility = View.VISIBLE
        }else {
            holder.findView<ImageView>(R.id.vip_tip).visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            // Looks up the sticker using the position captured at bind time.
            listener?.onStickerClick(stickerList[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        context = parent.context
        return RecyclerViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_sticker, parent, false)
        )
    }

    fun setListener(callback: OnStickerClickListener) {
        listener = callback;
    }

    interface OnStickerClickListener {
        fun onStickerClick(sticker: StickerBean);
    }

    override fun getItemCount(): Int {
        return stickerList.size
    }

    fun setStickerList(list: Array<StickerBean>) {
        stickerList = list;
        notifyDataSetChanged()
    }
}
