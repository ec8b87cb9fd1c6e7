/*
 * Builds a tab screen that shows a stored WiFi check result, a live WiFi connection banner and
 * five image shortcuts that each push a route on the router. onLazyLoad looks up the views, wires
 * the click listeners and then registers networkCallback with the system connectivity service. The
 * callback feeds updateWifiState, which repaints the banner on the main thread and sets
 * wifiConnected. The scan button reads that flag before it records a result and navigates, and
 * onDestroy unregisters the callback only if registration ran.
 */
package com.zennora.king.fragment

import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import com.google.wifi.R
import com.lib.common.BaseFragment
import com.lib.common.Kue

import configs.getPrefs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ZyRunFragment : BaseFragment() {
    var phoneWaterImage: ImageView? = null
    var selfCheckImage: ImageView? = null
    var wifiState: LinearLayoutCompat? = null
    var wifiStateImage: ImageView? = null
    var wifiStateText: TextView? = null
    var wifiScanText: TextView? = null
    var wifiResultText: TextView? = null
    /**
     * One preferences key, shared by the read in onLazyLoad and the write in the scan click
     * handler, both through Kue.kue.getPrefs().
     */
    val resultKey = "WIFI_RESULT";
    var deviceManagementImage: ImageView? = null
    var bloodTypeImage: ImageView? = null
    var electricityCostImage: ImageView? = null
    /**
     * Starts true, so the scan button works before any callback arrives; only onLost or a
     * validated non-WiFi network sets it false, and only a validated WiFi network sets it back to
     * true.
     */
    var wifiConnected = true
    /** Set once networkCallback is registered; onDestroy unregisters only then. */
    var networkCallbackRegistered = false

    /**
     * Every lookup goes through view?, so with no view yet every field stays null and the
     * null-checked listener calls do nothing, while registerNetworkCallback still runs.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()

        wifiScanText = view?.findViewById(R.id.tv_wifi_scan)
        wifiResultText = view?.findViewById(R.id.tv_wifi_result)
        wifiState = view?.findViewById(R.id.ll_wifi_state)
        wifiStateImage = view?.findViewById(R.id.iv_wifi_state)
        wifiStateText = view?.findViewById(R.id.tv_wifi_state)

        selfCheckImage = view?.findViewById(R.id.iv_fun1)
        deviceManagementImage = view?.findViewById(R.id.iv_fun2)
        phoneWaterImage = view?.findViewById(R.id.iv_fun3)
        bloodTypeImage = view?.findViewById(R.id.iv_fun4)
        electricityCostImage = view?.findViewById(R.id.iv_fun5)

        // Shows the last stored result, or the default "暂无" when the key has never been written.
        wifiResultText?.text = Kue.kue.getPrefs().getString(resultKey,"暂无")
        wifiScanText?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // When the last callback reported no WiFi, only a toast is shown; the text, the
                // stored result and navigation are left unchanged.
                if(!wifiConnected){
                    showToast("请先连接WiFi")
                    return
                }
                // The result is always the fixed text "安全", set in the view and stored through
                // apply(), which writes in the background, before routing to the scan screen.
                wifiResultText?.text = "安全"
                val editor =  Kue.kue.getPrefs().edit()
                editor.putString(resultKey,"安全")
                editor.apply()
                router.push("/king/wifi_scan")
            }
        })
        selfCheckImage?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                router.push("/king/device_self_check")
            }
        })
        deviceManagementImage?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                router.push("/king/device_management")
            }
        })
        phoneWaterImage?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
               router.push("/king/phone_water")
            }
        })
        bloodTypeImage?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                router.push("/king/blood_type")
            }
        })
        electricityCostImage?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                router.push("/king/dfyg")
            }
        })
        // Runs after the listeners are set, so a callback that fires at once finds the views
        // already looked up.
        registerNetworkCallback()

    }
    // 网络状态回调对象
    val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // Only logs; the banner is updated from onCapabilitiesChanged instead.
        override fun onAvailable(network: Network) {
            // 网络连接成功
            Log.d("NetworkCallback", "onAvailable - 网络已连接")
        }

        override fun onLost(network: Network) {
            // 网络连接丢失
            Log.d("NetworkCallback", "onLost - 网络已断开")
            updateWifiState(false)
        }

        // A network without the validated capability leaves the state as it was. A validated
        // network marks the banner connected only if it has WiFi transport, so a validated
        // cellular network calls updateWifiState(false).
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            Log.d("NetworkCallback","onCapabilitiesChanged ")
            // 判断网络是否已通过验证
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    updateWifiState(true)
                }else{
                    updateWifiState(false)
                }
            }
        }
    }
    /**
     * Callbacks arrive on a connectivity thread, so the work is posted to Dispatchers.Main before
     * it touches views. The flag is written there too, so the click handler, which also runs on
     * the main thread, sees updates in order.
     */
    private fun updateWifiState(connected: Boolean) {
            GlobalScope.launch(Dispatchers.Main) {
                wifiConnected = connected
                if(connected){
                    wifiState?.setBackgroundResource(R.drawable.lksjzh_wifi_state_bg1)
                    wifiStateImage?.setImageResource(R.mipmap.lksjzs_tab0_img_wifi_state0)
                    wifiStateText?.text = "无线网络已连接"
                    wifiStateText?.setTextColor(Color.parseColor("#2272FF"))
                }else{
                    wifiState?.setBackgroundResource(R.drawable.lksjzh_wifi_state_bg2)
                    wifiStateImage?.setImageResource(R.mipmap.lksjzs_tab0_img_wifi_state1)
                    wifiStateText?.text = "无线网络未连接"
                    wifiStateText?.setTextColor(Color.parseColor("#FF3030"))
                }
            }
    }

    // 注册网络状态回调
    fun registerNetworkCallback() {
        val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // registerDefaultNetworkCallback exists from API 24; below that, a request built with no
        // added criteria is registered instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android 7.0+ 使用新的 API
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } else {
            // Android 7.0 以下使用旧的 API
            val networkRequest = NetworkRequest.Builder().build()
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
        }
        // Set after either branch so that onDestroy knows there is something to unregister.
        networkCallbackRegistered = true
    }

    // 注销网络状态回调
     fun unregisterNetworkCallback() {
        // requireContext() throws if the fragment is no longer attached to a context.
        val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The last argument is false because the fragment manager attaches the returned view to
        // the container itself.
        return inflater.inflate(R.layout.fragment_king_tab0, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onLazyLoad and uses the same callback object, so the one
        // registered instance is removed; a tab never loaded registered nothing.
        if (networkCallbackRegistered) unregisterNetworkCallback()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
