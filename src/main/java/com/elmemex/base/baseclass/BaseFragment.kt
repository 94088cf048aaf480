/*
 * Inflates the layout named by getLayoutId and runs initData once the view exists. It also keeps
 * the host activity from the moment of attachment.
 */
package com.elmemex.base.baseclass

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    /**
     * Set in onAttach; reading it before the fragment is attached throws.
     */
    lateinit var mActivity: Activity

    abstract fun getLayoutId(): Int

    /** Called once the fragment's view exists. */
    open fun initData() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = requireActivity()
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    fun setViewsGone(vararg views: View) = views.forEach { it.visibility = View.GONE }

    fun setViewsVisible(vararg views: View) = views.forEach { it.visibility = View.VISIBLE }

    /**
     * Unlike setViewsGone, this keeps the space the views take up in the layout.
     */
    fun setViewsInvisible(vararg views: View) = views.forEach { it.visibility = View.INVISIBLE }
}
