/*
 * Static question page whose only behaviour is a toolbar back button and turning on the immersion
 * bar for its host. The toolbar listener is attached in onLazyLoad, after the layout from
 * onCreateView exists.
 */
package com.brivotra.module.mine.component

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar

import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.common.BaseActivity
import com.lib.common.BaseFragment
import com.zm.module.mine.R

@Route(path = "/module_mine/index/normal_qs")
class NormalQsFragment : BaseFragment() {
    private fun initToolbar() {
        // Does nothing when the view or the toolbar is missing; a tap otherwise pops this page.
        view?.findViewById<Toolbar>(R.id.toolbar)?.apply {
            setNavigationOnClickListener {
                getRouter().popSafely()
            }
        }
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        initToolbar()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        (activity as? BaseActivity)?.initImmersionBar(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class result is discarded; the returned view is always this fragment's own
        // layout.
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_normal_qs, container, false)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
