/*
 * Parses an HTML string into styled Spanned text. It uses the flag-taking API from Android 7.0 and
 * the older one-argument call below it.
 */
package com.lib.common.util

import android.os.Build
import android.text.Html
import android.text.Spanned

object HtmlHelper {

    /**
     * 解析HTML字符串为Spanned对象
     * @param html 要解析的HTML字符串
     * @return 解析后的Spanned对象
     */
    fun parseHtml(html: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
    }
}
