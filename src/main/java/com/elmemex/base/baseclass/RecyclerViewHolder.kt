/*
 * A base row holder for RecyclerView that caches child views by id and loads images into them with
 * Glide. findView finds each id once and reuses the result. Most load methods get their target
 * ImageView through findView and share one placeholder and error drawable. The rounded loads
 * change a dp radius into pixels for RoundedCorners instead.
 */
package com.elmemex.base.baseclass

import android.graphics.Bitmap
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.elmemex.base.R

import unnamed.DisplayUtils

open class RecyclerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val context by lazy { itemView.context }
    /**
     * The cache maps ids to views for this holder only, and its entries belong to this holder's
     * single itemView.
     */
    private val views: SparseArray<View> = SparseArray()

    /**
     * 默认占位图
     */
    val requestOptions: RequestOptions by lazy {
        // This is built on the first load and reused. The same drawable shows while the image
        // loads and again if the load fails.
        RequestOptions().placeholder(R.drawable.ic_zw).error(R.drawable.ic_zw)
    }

    @Suppress("UNCHECKED_CAST")
    fun <V : View> findView(id: Int): V {
        var view = views.get(id)
        // On the first call for an id, the view tree is searched and the result is stored. Later
        // calls return the stored view.
        if (view == null) {
            view = itemView.findViewById(id)
            views.put(id, view)
        }
        // The cast is unchecked, so V must match the real view type.
        return view as V
    }

    fun clearImage(view: ImageView) {
        Glide.with(context).clear(view)
    }

    fun loadResource(@IdRes id: Int, @DrawableRes resourceId: Int) {
        Glide.with(context)
            .load(resourceId)
            .apply(requestOptions)
            .into(this.findView(id))
    }


    fun loadBitmap(@IdRes id: Int, bitmap: Bitmap) {
        Glide.with(context).load(bitmap)
            .apply(requestOptions)
            .into(this.findView(id))
    }

    fun loadUrl(@IdRes id: Int, url: String?) {
        // A null or empty url clears the view, so a recycled row drops the image it showed before.
        if (url.isNullOrEmpty()) {
            clearImage(this.findView(id))
            return
        }
        Glide.with(context)
            .load(url)
            .apply(requestOptions)
            .into(this.findView(id))
    }

    fun loadRoundedBitmap(@IdRes id: Int, radius: Float, bitmap: Bitmap?) {
        // A null bitmap returns at once and leaves the view unchanged.
        if (bitmap == null) {
            return
        }
        // The radius is in dp. For example, 8f becomes dp2px(context, 8f) pixels. No placeholder
        // is set here.
        Glide.with(context).load(bitmap)
            .apply(
                RequestOptions()
                    .transform(RoundedCorners(DisplayUtils.dp2px(context, radius)))
            )
            .into(this.findView(id))
    }

    /**
     * 按照尺寸加载
     */
    fun loadUrlResized(
        iv: ImageView,
        radius: Float,
        url: String?,
        width: Int,
        height: Int
    ) {
        // Unlike loadUrl, a null or empty url returns without clearing the view.
        if (url.isNullOrEmpty()) return
        // override asks Glide for an image of width by height pixels, and the corners are then
        // rounded.
        Glide.with(context).load(url).clone()
            .override(width, height)
            .apply(RequestOptions().transform(RoundedCorners(DisplayUtils.dp2px(context, radius))))
            .into(iv)
    }

    fun setText2(@IdRes id: Int, text: String) {
        findView<TextView>(id).text = text
    }
}
