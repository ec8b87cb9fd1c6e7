/*
 * Builds the styled texts for the junk-scan screen and maps a percentage to a progress drawable
 * resource. buildJunkFoundText reads the junk size from Constants.sizeHolder. When it is missing
 * it fills in a random value and writes it back, so later calls show the same size. The two icon
 * functions are separate pure lookups with no shared state.
 */
package utils

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.zm.libSettings.R
import configs.Constants

/**
 * 垃圾扫描相关的文案与图标选择逻辑。
 * 垃圾大小未缓存时随机生成一次并缓存，之后沿用缓存值。
 */
object JunkScanTextHelper {

    /**
     * 扫描提示文案（红色“垃圾”）
     */
    fun buildScanHint(): CharSequence {
        val text = "扫描到垃圾文件"
        val spannable = SpannableString(text)
        // The span runs from the index of "垃圾" to the end of the text, so all of "垃圾文件" turns red,
        // not only "垃圾": index 3 to length 7 in "扫描到垃圾文件".
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF0000")),
            text.indexOf("垃圾"),
            text.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    /**
     * 根据百分比返回对应的进度图标（35 及以下均为 ic_percent_33）
     */
    fun getPercentIcon(percent: Int): Int {
        var imgRes = R.drawable.ic_percent_33
        if (percent > 35) {
            // The first matching branch wins, so each bound only covers what earlier branches
            // left. For example, 48 falls into `< 50` and gives ic_percent_47, 50 takes the exact
            // branch, and 51 gives ic_percent_53.
            when {
                percent <= 40 -> imgRes = R.drawable.ic_percent_37
                percent <= 45 -> imgRes = R.drawable.ic_percent_43
                percent < 50 -> imgRes = R.drawable.ic_percent_47
                percent == 50 -> imgRes = R.drawable.ic_percent_50
                percent <= 55 -> imgRes = R.drawable.ic_percent_53
                percent <= 60 -> imgRes = R.drawable.ic_percent_57
                percent <= 65 -> imgRes = R.drawable.ic_percent_63
                percent <= 70 -> imgRes = R.drawable.ic_percent_67
                percent <= 75 -> imgRes = R.drawable.ic_percent_73
                else -> imgRes = R.drawable.ic_percent_77
            }
        }
        return imgRes
    }

    /**
     * 生成“发现 xxx 垃圾”的 CharSequence（未缓存时随机生成垃圾大小，大小部分红色加粗）
     */
    fun buildJunkFoundText(): CharSequence {
        var junkSize = Constants.sizeHolder.junkSize
        if (junkSize == null || junkSize.isEmpty()) {
            // Math.random() is in [0, 1), so the size is 200 to 399 MB. For example, 0.5 gives 300
            // and then "300MB".
            junkSize = ((Math.random() * 200) + 200).toInt().toString() + "MB"
        }
        // The value is written back even when it was already cached, which makes a generated size
        // stick for later calls.
        Constants.sizeHolder.junkSize = junkSize

        val fullText = String.format("发现%s垃圾", Constants.sizeHolder.junkSize.toString())
        val spannable = SpannableString(fullText)

        val red = Color.parseColor("#FF0000")
        // Both spans start at index 2, right after "发现", and end before "垃圾". In "发现300MB垃圾" they
        // cover indices 2 to 7, which is "300MB".
        spannable.setSpan(
            ForegroundColorSpan(red),
            2,
            spannable.indexOf("垃圾"),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            2,
            spannable.indexOf("垃圾"),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannable
    }

    /**
     * 根据百分比返回图标：50 以下为蓝色图标，50 及以上为白色图标
     */
    fun getPercentIconBlue(percent: Int): Int {
        // The colour switches at exactly 50: 49 still maps to ic_percent_47_blue, while 50 maps to
        // ic_percent_50_white.
        return when {
            percent <= 35 -> R.drawable.ic_percent_33_blue
            percent <= 40 -> R.drawable.ic_percent_37_blue
            percent <= 45 -> R.drawable.ic_percent_43_blue
            percent < 50 -> R.drawable.ic_percent_47_blue
            percent == 50 -> R.drawable.ic_percent_50_white
            percent <= 55 -> R.drawable.ic_percent_53_white
            percent <= 60 -> R.drawable.ic_percent_57_white
            percent <= 65 -> R.drawable.ic_percent_63_white
            percent <= 70 -> R.drawable.ic_percent_67_white
            percent <= 75 -> R.drawable.ic_percent_73_white
            else -> R.drawable.ic_percent_77_white
        }
    }
}
