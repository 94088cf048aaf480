package com.abc.matting.ui.camera.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Single-view-type adapter. items is lateinit, so it must be assigned before RecyclerView calls
 * getItemCount, or an UninitializedPropertyAccessException is thrown.
 */
class GenericListAdapter<T>(

    /** Callback to get the view that will serve as a container for each individual item */
    private val viewFactory: (() -> View)? = null,

    /** If a view factory is not passed in, we need the corresponding layout ID */
    private val layoutId: Int? = null,

    /** Callback to bind an item's views with it's data */
    private val binder: (View, T, Int) -> Unit
) : RecyclerView.Adapter<GenericListAdapter.GenericListViewHolder>() {

    /** The list of items to show on the [RecyclerView] */
    lateinit var items: List<T>

    /**
     * Called when [RecyclerView] needs a new [GenericListViewHolder] of the given type to represent
     * an item. This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML layout
     * file. The new ViewHolder will be used to display items of the adapter using onBindViewHolder.
     * Since it will be re-used to display different items in the data set, it is a good idea to cache
     * references to sub views of the View to avoid unnecessary [View.findViewById] calls.
     */


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GenericListViewHolder {
        // When both sources are given, the factory wins. layoutId is read only when viewFactory is
        // null or returns null.
        val view = viewFactory?.invoke() ?: run {
            if (layoutId == null) {
                // With neither source supplied, this fails when the first row is created, not at
                // construction.
                throw IllegalStateException("Either the layout ID or the view factory need to be non-null")
            }
            // attachToRoot is false so RecyclerView can attach the row itself while parent still
            // supplies the layout params.
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        }
        return GenericListViewHolder(view)
    }

    /**
     * Called by [RecyclerView] to display the data at the specified position. This method should
     * update the contents of the [GenericListViewHolder.view] to reflect the item at the given
     * position.
     */


    override fun onBindViewHolder(holder: GenericListViewHolder, position: Int) {
        // A position outside items returns without calling binder.
        if (position < 0 || position >= items.size) return
        return binder(holder.view, items[position], position)
    }

    /** Returns the size of [items] */
    override fun getItemCount() = items.size

    /**
     * A new [RecyclerView.ViewHolder] that holds a [View].
     *
     * The view types in this adapter are all the same.
     *
     * The view holder pattern is use to optimize performance.
     */
    class GenericListViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
