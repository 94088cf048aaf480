/*
 * Displays a list of VIP privileges, each as an image resource and a title, with no click
 * handling. setPrivilegeList swaps in the array and refreshes every row.
 */
package com.abc.matting.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.abc.matting.R
import com.abc.matting.bean.PrivilegeBean
import com.elmemex.base.baseclass.RecyclerViewHolder

class PrivilegeAdapter : RecyclerView.Adapter<RecyclerViewHolder>() {

    private var privilegeList = emptyArray<PrivilegeBean>()

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        // img is a resource id, so it is loaded directly rather than decoded from a file.
        holder.loadResource(R.id.img, privilegeList[position].img)
        holder.setText2(R.id.title_text, privilegeList[position].title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        return RecyclerViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_vip_privilege, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return privilegeList.size
    }

    fun setPrivilegeList(list: Array<PrivilegeBean>) {
        privilegeList = list;
        notifyDataSetChanged()
    }
}
