/*
 * Shows filter thumbnails with their names, keeps one selected index and badges VIP-only filters
 * for users who are not VIP. onBindViewHolder works out the border and the badge from
 * selectedPosition, vipEnabled and VipUtils.isVip. A tap may move the selection, and then always
 * reports the position to the OnItemClickListener.
 */
package com.abc.matting.adapter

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

class FilterAdapter :
    RecyclerView.Adapter<RecyclerViewHolder>() {
    private var callback: OnItemClickListener? = null
    private var filters = arrayOf<FilterBean>()
    /**
     * Index of the item with the border. It starts at 0, so the first filter is shown as selected
     * before any tap.
     */
    private var selectedPosition = 0
    /**
     * When false, VIP-only filters show no badge and can be selected like any other filter.
     */
    private var vipEnabled = true
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerViewHolder {
        return RecyclerViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_filter, viewGroup, false)
        )
    }

    override fun getItemCount(): Int {
        return filters.size
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.loadRoundedBitmap(
            R.id.image,
            8f,
            ImageUtils.getBitmap(filters[position].img)
        )
        holder.setText2(R.id.name, filters[position].filterName)
        if (position == selectedPosition) {
            (holder.findView(R.id.selectBorder)).visibility = View.VISIBLE
        } else {
            (holder.findView(R.id.selectBorder)).visibility = View.GONE
        }
        if (filters[position].needVip && vipEnabled && !VipUtils.isVip){
            (holder.findView(R.id.vip_tip) as TextView).visibility = View.VISIBLE
        }else{
            (holder.findView(R.id.vip_tip) as TextView).visibility = View.GONE
        }
        holder.itemView.setOnClickListener {
            // The selection moves only for a free filter, when the VIP check is off, or for a VIP
            // user. Example: item 0 is selected and the user taps unlocked item 3. tmp is 0,
            // selectedPosition becomes 3, and rows 0 and 3 rebind, so the border moves from 0 to
            // 3.
            if (!filters[position].needVip || !vipEnabled || VipUtils.isVip) {
                val tmp = selectedPosition
                selectedPosition = position
                notifyItemChanged(tmp)
                notifyItemChanged(selectedPosition)
            }
            // Fires even when a locked filter was refused the selection.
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

    fun setVipEnabled(enabled: Boolean) {
        vipEnabled = enabled
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
