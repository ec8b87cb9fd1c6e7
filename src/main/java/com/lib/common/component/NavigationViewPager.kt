/*
 * ViewPager whose swipe paging can be turned off and whose setCurrentItem always jumps straight to
 * the page without smooth scrolling. While sliding is disabled, both touch handlers return false
 * without calling ViewPager, so swipes pass through to other views. Page changes made in code
 * still work.
 */
package com.lib.common.component

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NavigationViewPager : ViewPager {

    fun isSlidingEnabled(): Boolean {
        return slidingEnabled
    }

    fun setSlidingEnable(enabled: Boolean) {
        slidingEnabled = enabled
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private var slidingEnabled = true

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return slidingEnabled && super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return slidingEnabled && super.onTouchEvent(ev)
    }

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }
}
