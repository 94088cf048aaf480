/*
 * Shows a row of colour swatches and keeps one of them selected. Each swatch gets a new
 * rounded-rectangle GradientDrawable in its colour, and the selected swatch also gets a thin white
 * stroke. A tap moves selectedIndex, passes the index to OnColorClickListener, and rebinds all
 * rows so the stroke moves from the old swatch to the new one.
 */
package com.abc.matting.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.abc.matting.R
import com.elmemex.base.baseclass.RecyclerViewHolder
import unnamed.DensityUtils

class PortraitTextColorAdapter : RecyclerView.Adapter<RecyclerViewHolder>() {
    private var colorList = emptyArray<Int>()
    private var listener: OnColorClickListener ?= null
    /**
     * Starts at 0, so the first colour appears selected before any tap; setColorList does not
     * reset it.
     */
    private var selectedIndex = 0;//选中颜色的位置

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val rect = createColorDrawable(colorList[position], position == selectedIndex)
        holder.findView<View>(R.id.colorBg).background = rect
        holder.itemView.setOnClickListener {
            selectedIndex = position
            listener?.onColorClick(position)
            // A full refresh is needed because the previously selected row must also be redrawn
            // without its stroke.
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        return RecyclerViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_portrait_text_color, parent, false)
        )
    }

    fun setListener(callback: OnColorClickListener) {
        listener = callback;
    }

    interface OnColorClickListener {
        fun onColorClick(position: Int);
    }

    /**
     * Builds a new drawable on each bind, so rows never share drawable state; the corner radius is
     * 4dp and the stroke 1dp, both converted to pixels.
     */
    private fun createColorDrawable(color: Int, selected: Boolean): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.setColor(color) // 背景颜色
        drawable.cornerRadius = (DensityUtils.dp2px(4f)) // 半径


        if (selected) {
            drawable.setStroke(DensityUtils.dp2pxStroke(1f), Color.parseColor("#ffffff")) // 描边宽度和颜色
        }
        drawable.shape = GradientDrawable.RECTANGLE

        return drawable
    }

    override fun getItemCount(): Int {
        return colorList.size
    }

    fun setColorList(list: Array<Int>) {
        colorList = list;
        notifyDataSetChanged()
    }
}
