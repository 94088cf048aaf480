/*
 * Supplies a vertical RecyclerView with a header row at position 0, followed by rows filled from
 * VipTxData.getVipTxList(). getItemViewType picks the header type for position 0.
 * onCreateViewHolder inflates the layout matching each type, and onBindViewHolder writes text only
 * into row holders, so the header keeps its inflated content.
 */
package com.abc.matting.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.abc.matting.R
import com.abc.matting.bean.VipTxBean
import com.elmemex.base.baseclass.RecyclerViewHolder
import unnamed.VipTxData

class VipTabAdapt :
    RecyclerView.Adapter<RecyclerViewHolder>() {

    companion object {
        /**
         * Installs a new adapter and a top-to-bottom, non-reversed linear layout on the given
         * view, so callers need no other setup.
         */
        fun setupRecyclerView(rv: RecyclerView) {
            rv.adapter = VipTabAdapt()
            rv.layoutManager = LinearLayoutManager(
                rv.context,
                RecyclerView.VERTICAL,
                false
            )
        }
    }


    /**
     * Read once when the adapter is built; its size alone sets getItemCount.
     */
    private val items: List<VipTxBean> = VipTxData.getVipTxList()

    // View type of the header row shown at position 0
    private val headViewType = 444

    class VipViewHolder(view: View) : RecyclerViewHolder(view)

    class VipHeadViewHolder(view: View) : RecyclerViewHolder(view)


    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            headViewType
        } else {
            // The default type is 0, not 444, so every later position gets the item_pay_tx row
            // layout.
            super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerViewHolder {
        val itemViewHolder: RecyclerViewHolder = if (viewType == headViewType) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_pay_tx_head, parent, false)
            VipHeadViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_pay_tx, parent, false)
            VipViewHolder(view)
        }
        return itemViewHolder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        // Header holders are skipped; a row at position p shows the name, vipUser and ptUser of
        // items[p] in item1 to item3.
        if (holder is VipTabAdapt.VipViewHolder) {
            val bean = items[position]
            holder.setText2(R.id.item1, bean.name)
            holder.setText2(R.id.item2, bean.vipUser)
            holder.setText2(R.id.item3, bean.ptUser)

        }
    }
}
