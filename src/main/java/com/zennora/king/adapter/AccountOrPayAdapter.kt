/*
 * Binds SecurityAccountOrPay items into item_account_or_pay rows through BaseQuickAdapter, which
 * calls convert once per visible row. Each bind sets the app name, turns the numeric scan state
 * into a status label, shows or hides the security icon, and decides whether the divider shows.
 */
package com.zennora.king.adapter

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.wifi.R
import com.zennora.king.data.SecurityAccountOrPay

class AccountOrPayAdapter : BaseQuickAdapter<SecurityAccountOrPay, BaseViewHolder>(R.layout.item_account_or_pay) {
    override fun convert(helper: BaseViewHolder, item: SecurityAccountOrPay) {
        helper.setText(R.id.tv_app_name, item.appName)
        val ivHelp = helper.getView<AppCompatImageView>(R.id.iv_security)
        val tvScanning = helper.getView<AppCompatTextView>(R.id.tv_scanning)
        val viewLine = helper.getView<View>(R.id.view_line)

        // State 0 reads as safe and 1 as scanning. Every other value, negative ones included,
        // reads as waiting.
        when (item.scanState) {
            0 -> tvScanning.text = "安全"
            1 -> tvScanning.text = "扫描中"
            else -> tvScanning.text = "等待中"
        }

        if (item.iconShow) {
            ivHelp.visibility = View.VISIBLE
        } else {
            ivHelp.visibility = View.GONE
        }

        // The last row hides its divider line
        if(helper.layoutPosition == data.size - 1){
            viewLine.visibility = View.GONE
        } else {
            viewLine.visibility = View.VISIBLE
        }
    }
}
