/*
 * Color test screen where tapping the root layout steps its background through a fixed list of
 * three hex colors, and the back icon pops the route. The views and the tap counter are set up in
 * onViewCreated. findCachedView offers a lazily built id-to-view map, and onDestroyView empties it
 * so a recreated view gets fresh lookups.
 */
package com.zennora.king.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.wifi.R
import com.lib.common.BaseFragment

@Route(path = "/king/screen_check")
class ScreenCheckFragment : BaseFragment() {
    var backButton: ImageView? = null
    /**
     * This is lateinit, so reading it before onViewCreated assigns it throws.
     */
    lateinit var rootLayout: ConstraintLayout
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_screen_check, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backButton = view.findViewById<ImageView>(com.zennora.king.R.id.iv_back)
        backButton?.setOnClickListener {
            router.popSafely()
        }
        rootLayout = view.findViewById<ConstraintLayout>(R.id.layout_root)
        // The counter is local to this view creation, so each new view restarts at index 0. The
        // layout's own background shows until the first tap, which jumps straight to index 1.
        var colorIndex = 0
        val colors = listOf("#FC0300", "#F1FC00", "#002EFC")
        // Each tap moves the background to the next test color, wrapping around
        rootLayout.setOnClickListener {
            colorIndex += 1
            // For example, from index 2 a tap gives 3, which equals colors.size, so the index
            // wraps to 0 and the first color is shown again.
            if (colorIndex >= colors.size) {
                colorIndex = 0;
            }
            rootLayout.setBackgroundColor(Color.parseColor(colors[colorIndex]))
        }
    }

    // Views looked up by id, kept until the view is destroyed
    private var viewCache: HashMap<Int, View?>? = null
    override fun findCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var v = cache[id]
        if (v == null) {
            val rootView = view ?: return null
            v = rootView.findViewById<View>(id)
            cache[id] = v
        }
        return v
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * super runs first, then the cache is emptied so views from the destroyed hierarchy are not
     * handed out later.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
