/*
 * Shows a fixed list of six self-check items in a RecyclerView, and tapping an item marks it as
 * checked after a short wait. selfCheckItems is the single source of data: the adapter is built on
 * that same list instance, and the click handler changes an entry in it and then tells the adapter
 * which row to redraw. onViewCreated must run first, because it creates the adapter and attaches
 * the listener. The back icon pops the current route through the base class router.
 */
package com.zennora.king.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.wifi.R
import com.kongzue.dialogx.dialogs.WaitDialog
import com.lib.common.BaseFragment
import com.lib.common.adapter.OnItemClickListener
import com.zennora.king.adapter.SelfCheckAdapter
import com.zennora.king.data.SelfCheckModel

// 设备自检页面
@Route(path = "/king/device_self_check")
class DeviceSelfCheckFragment : BaseFragment() {

    var backButton: ImageView? = null
    var recyclerView: RecyclerView? = null
    /**
     * lateinit because the adapter can only be built once the view exists; it is assigned in
     * onViewCreated before anything reads it.
     */
    private lateinit var adapter: SelfCheckAdapter

    // 自检项目列表
    var selfCheckItems = mutableListOf(
        SelfCheckModel(
            "检测账号交易情况",
            "避免家中幼儿、老人误付费",
            isChecked = false,
        ),
        SelfCheckModel(
            "确认流量使用情况",
            "及时了解流量使用情况，避免超额付费",
            isChecked = false,
        ),
        SelfCheckModel(
            "检测电子设备电池健康",
            "如设备提供电池健康状态查看，及时关注",
            isChecked = false,
        ),
        SelfCheckModel(
            "固件升级维修检测",
            "确认各设备使用正常，如有异常及时联系维修人员确认",
            isChecked = false,
        ),
        SelfCheckModel(
            "系统升级确认",
            "确认各个电子设备有无升级到最新的适配系统版本",
            isChecked = false,
        ),
        SelfCheckModel(
            "wifi安全检查",
            "确认没有连接无密码的公共wifi，避免信息泄露",
            isChecked = false,
        )
    )



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_device_self_check, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back button id comes from com.zennora.king.R, while the layout and list ids come from
        // com.google.wifi.R.
        backButton = view.findViewById(com.zennora.king.R.id.iv_back)
        recyclerView = view.findViewById(R.id.recyclerView)
        backButton?.setOnClickListener {
            router.popSafely()
        }
        // The adapter receives the selfCheckItems list object itself, so changing an element's
        // isChecked field later is visible to the adapter without passing a new list.
        adapter = SelfCheckAdapter(selfCheckItems)
        recyclerView?.adapter = adapter
        // Only position is used; the item argument is ignored, so the row index must match the
        // index in selfCheckItems.
        adapter.itemClickListener = object : OnItemClickListener<String> {
            override fun onItemClick(item: String?, view: View, position: Int) {
                // 开始检测
                WaitDialog.show("正在检查...")
                // The wait dialog stays up for 2000 ms on the main looper, and then the row
                // updates; no other work happens during the wait.
                Handler(Looper.getMainLooper()).postDelayed({
                    // 更新列表
                    WaitDialog.dismiss()
                    // Tapping a row that is already checked runs the same sequence again and sets
                    // true again, so repeated taps leave the state unchanged.
                    selfCheckItems[position].isChecked = true
                    adapter.notifyItemChanged(position)
                }, 2000)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
