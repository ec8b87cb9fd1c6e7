/*
 * Stacks a loading layout and an optional content view in one frame, showing whichever matches
 * currentState. Construction inflates and adds the loading layout. Callers then assign
 * successView, set currentState and call updateViews, which does not run by itself when
 * currentState changes.
 */
package com.lib.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zm.module_common.R

class BaseStateView : FrameLayout {

    /**
     * Each assignment replaces the previous view with this one as a child with visibility GONE;
     * updateViews shows it only for STATE_SUCCESS.
     */
    var successView: View? = null
        set(successView) {
            field?.let { removeView(it) }
            successView?.run {
                visibility = GONE
                addView(successView, params)
            }
            field = successView
        }

    /**
     * Starts at STATE_LOADING, so the loading layout is visible right after construction.
     */
    var currentState: Int = STATE_LOADING
    val idleState: Int
        get() = 0
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Inflated without a parent, so its XML root layout params are dropped and the shared
     * MATCH_PARENT params are applied when it is added.
     */
    private lateinit var loadingLayout: ViewGroup
    private var placeholderView: View? = null
    private var emptyView: View? = null
    private var retryView: View? = null
    /**
     * Set in initViews during construction, before successView can be assigned, which the setter
     * relies on.
     */
    private lateinit var params: FrameLayout.LayoutParams

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    /**
     * The shorter constructors delegate here, so every construction path runs initViews.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {

        params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        inflateLoadingLayout()

        addView(loadingLayout, params)

        // Applies the initial currentState to the newly added loading layout.
        updateViews()
    }

    /**
     * 添加成功View
     */
    private fun addSuccessViewIfNeeded() {

        if (idleState == 200) {
            currentState = STATE_SUCCESS
            successView?.run {
                addView(successView, params)
            }
        }
    }

    /**
     * Only STATE_LOADING and STATE_SUCCESS show anything; any other value, e.g. STATE_ERROR (2),
     * leaves both the loading layout and the content gone.
     */
    fun updateViews() {
        loadingLayout.visibility = if (currentState == STATE_LOADING) VISIBLE else GONE
        successView?.run {
            visibility = if (currentState == STATE_SUCCESS) VISIBLE else GONE
        }
    }

    private fun inflateLoadingLayout() {

        loadingLayout =
            LayoutInflater.from(context).inflate(R.layout.include_loading, null, true) as ViewGroup
    }

    /**
     * Searches this layout's children by id and memoizes the result; a null result is stored but
     * looked up again next time.
     */
    fun findCachedView(id: Int): View? {

        if (null == viewCache) {
            viewCache = HashMap()
        }
        var cacheView = viewCache?.get(id)

        if (null == cacheView) {
            cacheView = findViewById<View>(id)
            viewCache?.put(id, cacheView)
        }
        return cacheView
    }

    /**
     * Entries are not invalidated when successView changes, so clearing is needed for lookups to
     * reach the new content.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }


    companion object {
        const val STATE_LOADING = 1
        val STATE_ERROR = 2
        val STATE_EMPTY = 3
        val STATE_SUCCESS = 4
        val STATE_RETRY = 5
    }
}
