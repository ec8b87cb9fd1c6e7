/*
 * ARouter-registered fragment that inflates a fixed layout and pops itself when the back image is
 * tapped.
 */
package com.zennora.king.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.wifi.R
import com.lib.common.BaseFragment

@Route(path = "/king/app_des")
class AppDesFragment : BaseFragment() {

    /**
     * Set in onViewCreated; if the layout has no view with that id it stays null, and the safe
     * call then skips the listener.
     */
    var backButton: ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_app_des, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout comes from com.google.wifi.R but this id comes from com.zennora.king.R.
        backButton = view.findViewById(com.zennora.king.R.id.iv_back)
        backButton?.setOnClickListener{
            presenter.popSafely()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
