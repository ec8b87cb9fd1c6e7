/*
 * Rewrites a slash-separated path by stripping one leading slash and wrapping each segment, except
 * those named common, in the uapW and kzsM markers, then logs the result.
 */
package utils

import android.text.TextUtils
import com.lib.common.util.LogUtils

object PathNormalizer {
    fun normalizePath(oldPath: String): String {
        var path = oldPath
        if (!TextUtils.isEmpty(path)) {
            var i: Int
            if (path.startsWith("/")) {
                path = path.substring(1)
            }
            // Conversion is skipped only when the path already holds both markers; the stripped
            // path is then returned as is.
            if ((!TextUtils.isEmpty("uapW") && !path.contains("uapW")) || (!TextUtils.isEmpty("kzsM") && !path.contains("kzsM"))) {
                // Trailing empty segments are dropped. Inner empty ones are skipped below but
                // still count down i, so a slash follows each kept segment except the last:
                // a/common/b becomes uapWakzsM/common/uapWbkzsM.
                val segments = path.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (segments.isNotEmpty()) {
                    i = segments.size
                    var converted = ""

                    // Every segment except "common" is wrapped in the "uapW"/"kzsM" markers
                    for (segment in segments) {
                        i--
                        if (!TextUtils.isEmpty(segment)) {
                            if (segment == "common") {
                                converted += segment + if (i > 0) "/" else ""
                            } else {
                                converted += "uapW" + segment + "kzsM" + if (i > 0) "/" else ""
                            }
                        }
                    }
                    LogUtils.withTag("PathUtils").log("转换后的path:$converted")
                    return converted
                }
            }
        }
        LogUtils.withTag("PathUtils").log("源path:$path")
        return path
    }
}
