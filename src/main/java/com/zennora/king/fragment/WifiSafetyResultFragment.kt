/*
 * Shows the stored Wi-Fi check result. The view is inflated from the layout, the back icon pops
 * this page, and the text shows the WIFI_RESULT preference, or 暂无 when nothing was stored.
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
import com.lib.common.Kue
import configs.getPrefs

/**
 * Wi-Fi 安全检测结果页：[FragmentWifiSafety] 扫描结束后进入，展示 ZyRunFragment 存下的检测结果。
 */
@Route(path = "/king/wifi_safety")
class WifiSafetyResultFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_wifi_safety_result, container, false)
    }

    /**
     * The result is read only when the view is created. A value saved while this page is showing
     * appears once the view is rebuilt.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(com.zennora.king.R.id.iv_back).setOnClickListener {
            router.popSafely()
        }
        // ZyRunFragment saves the result under this key when the scan starts
        view.findViewById<TextView>(R.id.tv_wifi_result).text =
            Kue.kue.getPrefs().getString("WIFI_RESULT", "暂无")
    }
}
