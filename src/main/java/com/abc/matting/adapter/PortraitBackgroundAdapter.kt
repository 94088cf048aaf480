/*
 * Shows portrait background thumbnails in a RecyclerView and gates items that need VIP behind
 * either payment or a reward ad. On bind, the small image loads with rounded corners, and the VIP
 * tip shows only when the item needs VIP, the user isn't VIP and AdUnlockManager does not report
 * the item's id as unlocked. A tap either forwards the bean to OnBackgroundClickListener or, for a
 * locked item, opens a VipDialog or PayActivity instead. When the reward ad flow calls close(),
 * the adapter saves a time for the last locked item's id and rebinds every row.
 */
package com.abc.matting.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.abc.matting.R
import com.abc.matting.bean.BackgroundBean
import com.abc.matting.ui.activity.PayActivity
import com.elmemex.base.baseclass.RecyclerViewHolder
import unnamed.AdUnlockManager
import unnamed.BitmapUtils
import unnamed.GroupRecorder
import unnamed.RewardAdManager
import unnamed.VipDialog
import unnamed.VipManager

class PortraitBackgroundAdapter : RecyclerView.Adapter<RecyclerViewHolder>(), RewardAdManager.Listener {

    /**
     * Set from the parent in onCreateViewHolder, so it exists before any bind; the ad path casts
     * it to Activity.
     */
    private lateinit var context: Context
    private var backgroundList = emptyArray<BackgroundBean>()
    private var listener: OnBackgroundClickListener ?= null
    /**
     * Id of the last locked item whose dialog was shown; close() reads it, so close() must only
     * run after such a click has assigned it.
     */
    private lateinit var groupName :String

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.loadRoundedBitmap(R.id.image_big, 8f, BitmapUtils.getBitmapFromFile(backgroundList[position].imgSmall))
        if (backgroundList[position].needVip&&!VipManager.isVip()&&!AdUnlockManager.isUnlocked(backgroundList[position].id)){//只有需要提升的素材，并且非vip的情况下才显示标识
            holder.findView<ImageView>(R.id.vip_tip).visibility = View.VISIBLE
        }else {
            holder.findView<ImageView>(R.id.vip_tip).visibility = View.INVISIBLE
        }

        holder.itemView.setOnClickListener {
            // VIP users and items that don't need VIP go straight to the listener, and so does an
            // item already unlocked by ad.
            if (backgroundList[position].needVip&&!VipManager.isVip()){

                if (!AdUnlockManager.isUnlocked(backgroundList[position].id)){
                    // With a reward available the user picks between paying and watching an ad,
                    // whose manager reports back to this adapter; otherwise the pay screen opens
                    // directly. Both branches return, so the listener never hears of a locked
                    // pick.
                    if (AdUnlockManager.isRewardAvailable()){
                        groupName = backgroundList[position].id
                        VipDialog(context = context,vipCallback = {
                            context.startActivity(Intent(context, PayActivity::class.java))
                        },adCallback = {
                            val rewardAdManager = RewardAdManager.Builder(context as Activity, "background_page").build()
                            rewardAdManager.setOnRewardListener(this)
                        }).show()
                        return@setOnClickListener
                    }
                    else{
                        context.startActivity(Intent(context, PayActivity::class.java))
                        return@setOnClickListener
                    }
                }
            }
            listener?.onBackgroundClick(backgroundList[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        context = parent.context
        return RecyclerViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_portrait_background, parent, false)
        )
    }

    override fun onViewRecycled(holder: RecyclerViewHolder) {
        super.onViewRecycled(holder)
        holder.findView<ImageView>(R.id.image_big)?.let {
            holder.clearImage(it)
        }
    }

    override fun getItemCount(): Int {
        return backgroundList.size
    }

    fun setListener(callback: OnBackgroundClickListener) {
        listener = callback;
    }

    fun setBackgroundList(mList: Array<BackgroundBean>) {
        backgroundList = mList
        notifyDataSetChanged()
    }

    interface OnBackgroundClickListener {
        fun onBackgroundClick(backgroundBean: BackgroundBean);
    }

    /**
     * Called through RewardAdManager.Listener; rebinding every row lets the VIP tips reflect any
     * new unlock.
     */
    override fun close() {

        GroupRecorder.getInstance().saveTime(groupName, System.currentTimeMillis())
        notifyDataSetChanged()
    }
}
