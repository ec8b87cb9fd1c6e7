/*
 * Wraps a subclass's content view inside a BaseStateView, which becomes the fragment's root and
 * switches between a loading layout and the content by an integer state. The state view is built
 * in onCreate and receives the content in onCreateView. postState feeds mStateLiveData, whose
 * observer applies each state on the main thread.
 */
package com.lib.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.MutableLiveData

abstract class BaseStateFragment : BaseFragment() {

    fun postState(state: Int) {
        // Posts queued before the main thread runs are merged and only the last is delivered, e.g.
        // STATE_LOADING then STATE_SUCCESS in quick succession shows only STATE_SUCCESS.
        mStateLiveData.postValue(state) // postValue 保证线程安全，对应的 setValue 只保证在主线程使用是安全的
    }

    private lateinit var stateView: BaseStateView
    private var mContentView: View? = null
    private var viewCache: HashMap<Int, View?>? = null

    protected var mStateLiveData = MutableLiveData<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // Needs an attached fragment, since context!! throws otherwise; this one instance is
        // reused by every later onCreateView.
        stateView = BaseStateView(context!!)

        stateView.layoutParams = params

        // Observed with the fragment's lifecycle, so states are applied only while it is at least
        // started.
        mStateLiveData.observe(this) { state ->
            stateView.currentState = state
            stateView.updateViews()
        }
    }

    /*** 返回内容View */
    abstract fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mContentView = createContentView(inflater, container)
        // Hides the content until the state is STATE_SUCCESS and replaces any content view set by
        // an earlier call.
        stateView.successView = mContentView
        return stateView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        contentView = stateView
        if (userVisibleHint) {
            if (needsLoad) {
                onLazyLoad()
                // Cleared after loading so this path does not trigger onLazyLoad again.
                needsLoad = false
            }
            onVisibleChanged(true)
            isShown = true
        }
        val realView = if (reuseView) contentView else view
        super.onViewCreated(realView ?: view, savedInstanceState)
    }

    override fun findCachedView(resId: Int): View? {

        if (null == viewCache) {
            viewCache = HashMap()
        }
        var cacheView = viewCache?.get(resId)
        if (null == cacheView) {
            // Before the view exists nothing is cached and null is returned; a null lookup result
            // is stored but retried on the next call, since null counts as a miss.
            val rootView = view ?: return null
            cacheView = rootView.findViewById<View>(resId)
            viewCache?.put(resId, cacheView)
        }
        return cacheView
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {

        super.onDestroyView()
        // Clearing here keeps lookups from returning views of the destroyed hierarchy.
        clearViewCache()
    }

    companion object {

        /**
         * Re-exported so subclasses can call postState(STATE_SUCCESS) without naming
         * BaseStateView.
         */
        val STATE_LOADING = BaseStateView.STATE_LOADING
        val STATE_ERROR = BaseStateView.STATE_ERROR
        val STATE_EMPTY = BaseStateView.STATE_EMPTY
        val STATE_SUCCESS = BaseStateView.STATE_SUCCESS
        val STATE_RETRY = BaseStateView.STATE_RETRY
    }


}
