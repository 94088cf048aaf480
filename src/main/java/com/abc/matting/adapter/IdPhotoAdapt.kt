/*
 * Lists ID photo size presets from IdMakeRepository in a horizontal row and marks the chosen one
 * through each bean's isSelect flag. Attacher.attach connects the adapter and a horizontal
 * LinearLayoutManager to a RecyclerView. A tap passes the bean to clickItem, then clears every
 * flag, sets the tapped one and redraws all rows.
 */
package com.abc.matting.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.abc.matting.R
import com.abc.matting.bean.IdMakeBean
import com.elmemex.base.baseclass.RecyclerViewHolder

import unnamed.IdMakeRepository

class IdPhotoAdapt(private val clickItem: (IdMakeBean) -> Unit) :
    RecyclerView.Adapter<RecyclerViewHolder>() {
    private val items: List<IdMakeBean> = IdMakeRepository.loadIdMakes()
    private val reservedCode = 444

    companion object Attacher{
        fun attach(rv: RecyclerView, clickItem: (IdMakeBean) -> Unit){
            rv.adapter = IdPhotoAdapt(clickItem)
            rv.layoutManager = LinearLayoutManager(
                rv.context, RecyclerView.HORIZONTAL, false
            )
        }
    }

    /**
     * Needs at least one preset, because index 0 is read here to mark the first item as selected.
     */
    init {
        //默认选中第一项
        items[0].isSelect = true
    }

    fun getItems() = items

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        return RecyclerViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_id_photo, parent, false)
        )
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerViewHolder, p1: Int) {
        val item = items[p1]
        holder.setText2(R.id.item_id_title, item.idName)
        holder.setText2(R.id.item_id_px_tip, item.idPxTip)
        holder.setText2(R.id.item_id_mm_tip, item.idMmTip)
        holder.itemView.apply {
            setOnClickListener {
                clickItem.invoke(item)
                items.forEach {
                    it.isSelect = false
                }
                // Every flag was just cleared, so this toggle always gives true. Tapping the item
                // that is already selected keeps it selected instead of deselecting it.
                item.isSelect = !item.isSelect
                this.isSelected = item.isSelect
                // Redraws all rows so the view that was selected before also loses its selected
                // state.
                notifyDataSetChanged()
            }
            this.isSelected = item.isSelect
        }
    }

}
