/*
 * Data class whose defaults are an empty appName, iconShow false and scanState 2.
 */
package com.zennora.king.data

data class SecurityAccountOrPay(
    val appName: String = "",
    var iconShow: Boolean = false,
    var scanState: Int = 2
)
