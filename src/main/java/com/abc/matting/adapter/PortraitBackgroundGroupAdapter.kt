/*
 * Lists background groups, each with its name, a large cover image and a VIP tip, and reports taps
 * to OnGroupClickListener by position. The tip uses the same three conditions as the per-item
 * background adapter, checked against the group's id. The adapter keeps no selection state.
 */
package com.abc.matting.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.abc.matting.R
import com.abc.matting.bean.BackgroundGroupBean
import com.elmemex.base.baseclass.RecyclerViewHolder
import unnamed.AdUnlockManager
import unnamed.BitmapUtils
import unnamed.VipManager

/**
 * 人像背景图分组Adapter
 */
class PortraitBackgroundGroupAdapter : RecyclerView.Adapter<RecyclerViewHolder>() {

    private var groupList = emptyArray<BackgroundGroupBean>()
    private var listener: OnGroupClickListener ?= null

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.setText2(R.id.name, groupList[position].name)
        holder.loadBitmap(R.id.image_big, BitmapUtils.getBitmapFromFile(groupList[position].imgBig))
        // The label background is made visible on every row, whatever the group's VIP state.
        holder.findView<ImageView>(R.id.text_bg).visibility = View.VISIBLE
        if (groupList[position].needVip&&!VipManager.isVip()&&!AdUnlockManager.isUnlocked(groupList[position].id)){
            holder.findView<ImageView>(R.id.vip_tip).visibility = View.VISIBLE
        }else {
            holder.findView<ImageView>(R.id.vip_tip).visibility = View.INVISIBLE
        }

        holder.itemView.setOnClickListener {
            // Passes the index captured at bind time rather than the bean.
            listener?.onGroupClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        return RecyclerViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_portrait_background_group, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return groupList.size
    }

    fun setListener(callback: OnGroupClickListener) {
        listener = callback;
    }

    /**
     * Only replaces the array reference; no notify call is made here, so rows change on screen
     * only when something else triggers a rebind.
     */
    fun setGroupList(mList: Array<BackgroundGroupBean>) {
        groupList = mList;
    }

    interface OnGroupClickListener {
        fun onGroupClick(groupPosition: Int);
    }
}
