/*
 * Shows an array of comment entries in a RecyclerView, each row inflated from item_pay_comment and
 * filled with an avatar, a title and a body taken from the CommentBean at the same index.
 */
package com.abc.matting.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.abc.matting.R
import com.abc.matting.bean.CommentBean
import com.elmemex.base.baseclass.RecyclerViewHolder

class CommentAdapter :
    RecyclerView.Adapter<RecyclerViewHolder>() {
    private var comments = arrayOf<CommentBean>()
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerViewHolder {
        return RecyclerViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_pay_comment, viewGroup, false)
        )
    }

    override fun onBindViewHolder(recyclerViewHolder: RecyclerViewHolder, i: Int) {
        recyclerViewHolder.loadResource(R.id.avatar, comments[i].avatar)
        recyclerViewHolder.setText2(R.id.title, comments[i].title)
        recyclerViewHolder.setText2(R.id.body, comments[i].body)
    }

    /**
     * Swaps in the array that getItemCount and onBindViewHolder index into. Bound positions stay
     * within its size because getItemCount reads the same array.
     */
    fun setComments(list: Array<CommentBean>) {
        comments = list
    }

    override fun getItemCount(): Int {
        return comments.size
    }
}
