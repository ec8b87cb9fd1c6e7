/*
 * Estimates energy use and, optionally, cost from a device's power in watts and its running time.
 * All the work happens in the calculate button's click handler: it validates the two required
 * fields, converts the watts to kilowatts, multiplies by the time, and writes the energy result.
 * It then writes a cost only when the price field parses as a number. Nothing is computed until
 * the button is pressed, and the views must be bound in onViewCreated before the handler runs.
 */
package com.zennora.king.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.wifi.R
import com.lib.common.BaseFragment

// 电费用电页面
@Route(path = "/king/dfyg")
class ElectricityCostFragment : BaseFragment() {

    var backButton: ImageView? = null
    var calculateButton: TextView? = null

    // 设备功率
    var powerInput: EditText? = null
    // 使用时间
    var timeInput: EditText? = null
    // 电费单价（选填）
    var priceInput: EditText? = null

    // 用电量结果
    var kwhResult: TextView? = null
    // 电费结果
    var costResult: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dfyg, container, false)
    }

    /**
     * The lint warning is suppressed because the result texts are built with string templates that
     * append a unit suffix.
     */
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backButton = view.findViewById(com.zennora.king.R.id.iv_back)
        calculateButton = view.findViewById(R.id.tv_ksgs)
        // 结果显示
        kwhResult = view.findViewById(R.id.tv_ygyd_result)
        costResult = view.findViewById(R.id.tv_ygdf_result)
        // 功率输入
        powerInput = view.findViewById(R.id.tv_1_value)
        // 时间输入
        timeInput = view.findViewById(R.id.tv_2_value)
        // 单价输入
        priceInput = view.findViewById(R.id.tv_3_value)

        backButton?.setOnClickListener {
            router.popSafely()
        }

        calculateButton?.setOnClickListener {
            // 校验输入
            if (powerInput?.text.toString().toFloatOrNull() == null || timeInput?.text.toString().toFloatOrNull() == null) {
                showToast("请完整填写设备功率表与使用时间")
                return@setOnClickListener
            }
            // 计算用电量
            val powerKw = (powerInput?.text.toString().toFloat() / 1000) // 功率转换为千瓦
            val time = timeInput?.text.toString().toFloat() // 时间
            val kwhValue = powerKw * time // 用电量
            kwhResult?.text = "${kwhValue}度"
            // 如果填写了单价，计算电费
            if (priceInput?.text.toString().toFloatOrNull() != null) {
                val price = priceInput?.text.toString().toFloat() // 电费单价
                val costValue = kwhValue * price // 电费
                costResult?.text = "${costValue}元"
            } else {
                costResult?.text = ""
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
