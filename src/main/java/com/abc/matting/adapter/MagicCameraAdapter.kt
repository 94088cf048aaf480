/*
 * Shows magic camera filter thumbnails with their names, keeps one selected index and badges
 * VIP-only filters while the user is not VIP. There is no switch for the VIP check: it depends
 * only on each bean's needVip and on VipUtils.isVip. A tap may move the border, and then always
 * reports the position to the OnItemClickListener.
 */
package com.abc.matting.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.abc.matting.R
import com.abc.matting.bean.FilterBean
import com.elmemex.base.baseclass.RecyclerViewHolder

import unnamed.ImageUtils
import unnamed.VipUtils

class MagicCameraAdapter : RecyclerView.Adapter<RecyclerViewHolder>() {
    private var callback: OnItemClickListener? = null
    private var context: Context? = null
    private var filters = arrayOf<FilterBean>()
    /**
     * Starts at 0, so the first filter keeps the border until a permitted tap moves it.
     */
    private var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        // Keeps the parent's context from the most recent view holder creation.
        context = parent.context
        return RecyclerViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_magic_camera, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return filters.size
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.loadRoundedBitmap(
            R.id.img,
            8f,
            ImageUtils.getBitmap(filters[position].img)
        )
        holder.setText2(R.id.name, filters[position].filterName)
        if (position == selectedPosition) {
            (holder.findView(R.id.selectBorder)).visibility = View.VISIBLE
        } else {
            (holder.findView(R.id.selectBorder)).visibility = View.GONE
        }

        // The badge shows only for a VIP-only filter while VipUtils.isVip is false. A VIP user
        // sees no badges.
        if (filters[position].needVip && !VipUtils.isVip){
            (holder.findView(R.id.vip_tip) as TextView).visibility = View.VISIBLE
        }else{
            (holder.findView(R.id.vip_tip) as TextView).visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            //非Vip不做选中效果
            if (!filters[position].needVip || VipUtils.isVip) {
                // Example: item 2 is selected and the user taps free filter 5. tmp is 2,
                // selectedPosition becomes 5, and rows 2 and 5 rebind, so the border moves.
                val tmp = selectedPosition
                selectedPosition = position
                notifyItemChanged(tmp)
                notifyItemChanged(selectedPosition)
            }

            // Runs even when a user who is not VIP tapped a VIP filter and the selection stayed
            // the same.
            callback?.onItemClick(position)
        }
    }

    fun setCallback(callback: OnItemClickListener) {
        this.callback = callback
    }

    fun setFilters(mList: Array<FilterBean>) {
        filters = mList
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
