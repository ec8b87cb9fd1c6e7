/*
 * Screen whose start and stop controls call WaterRingUtils.playAlert and
 * WaterRingUtils.releasePlayer. releasePlayer also runs from the back button and from
 * onDestroyView, so leaving the screen by any path releases whatever WaterRingUtils holds.
 * findCachedView keeps a lazily built id-to-view map that is emptied along with the view.
 */
package com.zennora.king.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.wifi.R
import com.lib.common.BaseFragment
import com.zennora.king.traffic.WaterRingUtils

@Route(path = "/king/phone_water")
class PhoneWaterFragment : BaseFragment() {
    /**
     * These are nullable because the views exist only from onViewCreated on, so the click wiring
     * uses safe calls.
     */
    var backButton: ImageView ?= null;

    var startButton: TextView ?= null;
    var stopButton: TextView ?= null;

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_phone_water, container, false)

    }

    override fun onDestroyView() {
        // This runs before super and covers exits that skip both the back and stop buttons.
        WaterRingUtils.releasePlayer()
        super.onDestroyView()
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This id comes from com.zennora.king.R, while the layout and the other ids come from
        // com.google.wifi.R.
        backButton = view.findViewById<ImageView>(com.zennora.king.R.id.iv_back)
        startButton = view.findViewById<TextView>(R.id.tv_start)
        stopButton = view.findViewById<TextView>(R.id.tv_stop)
        backButton?.setOnClickListener {
            WaterRingUtils.releasePlayer()
            router.popSafely()
        }
        startButton?.setOnClickListener {
            WaterRingUtils.playAlert()
        }
        stopButton?.setOnClickListener {

            WaterRingUtils.releasePlayer()
        }
    }

    // Views looked up by id, kept until the view is destroyed
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Only non-null hits are served from the map. A missing id is stored as null and looked up
     * again on the next call, and with no view the call returns null without caching.
     */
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
}
