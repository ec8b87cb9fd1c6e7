/*
 * Groups companion helpers for screen brightness, window alpha, unit conversion and screen
 * metrics. Brightness works on two levels. System settings written through Settings.System use a
 * 0–255 scale and affect the whole device. The current window's screenBrightness uses a 0–1 scale
 * and affects only that window. The percent and ratio helpers map 0–100 onto 0–255 before calling
 * setScreenBrightness, and helpers without a context look up BaseActivity's current or top
 * activity, or BaseApplication.app, at call time; the only cached value is DP_ROUNDED.
 */
package com.lib.common.util

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager
import com.lib.common.BaseActivity
import com.lib.common.BaseApplication

class ScreenUtils {

    companion object {

        private val fallbackValue = 0f

        // dp_1 尺寸资源（取不到时为1）再按 dp 换算成的像素值
        private val dpRoundedLazy = lazy {
            // Runs once, on the first read of DP_ROUNDED, and the result is kept; if no top
            // activity exists at that moment the value stays at dp2px(1f), the plain density.
            val ac = BaseActivity.getTopActivity()
            var value =
                if (ac != null) {
                    if (ac != null && ac.resources != null) px2dp(ac.resources.getDimension(com.zm.module_common.R.dimen.dp_1)) else 1f
                } else 1f
            // The dimension is read back in dp, so it is scaled by density once. Example: dp_1 at
            // density 3 gives 3px.
            value = dp2px(value)
            value
        }
        val DP_ROUNDED: Float
            get() = dpRoundedLazy.value
        val baseValue: Float
            get() = fallbackValue


        /**
         * Writes the device-wide brightness mode through Settings.System, which needs permission
         * to modify system settings and applies to every app, not only this window.
         */
        fun setAutoBrightness(activity: Activity?) {
            Settings.System.putInt(
                activity?.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
            )
        }

        fun setManualBrightness(activity: Activity?) {
            Settings.System.putInt(
                activity?.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
            )
        }


        /**
         * Overrides brightness for this activity's window only, on the 0–1 scale of
         * screenBrightness; reassigning the attributes at the end is what makes the window apply
         * the change, and a null activity leaves everything as it was.
         */
        fun setWindowBrightness(brightness: Float, activity: Activity?) {
            val window = activity?.window
            val lp = window?.attributes
            lp?.screenBrightness = brightness
            activity?.window?.attributes = lp
        }

        fun isAutoBrightness(activity: Activity?): Boolean {
            // Starts at false, so a missing brightness-mode setting reads as manual.
            var autoBrightness = false
            try {
                autoBrightness = (Settings.System.getInt(
                    activity?.contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE
                ) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }

            return autoBrightness
        }

        /**
         * 设置当前Activity的亮度
         */
        fun setBrightness(brightness: Int) {
            val window = BaseActivity.getCurrentActivity()?.window
            val lp: WindowManager.LayoutParams? = window?.attributes
            // -1 hands brightness back to the system; any other value is read on a 0–255 scale and
            // divided by 255, with zero or negative raised to 1, e.g. 0 gives 1/255 and 255 gives
            // 1.
            if (brightness == -1) {
                lp?.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
            } else {
                lp?.screenBrightness = (if (brightness <= 0) 1 else brightness) / 255f
            }
            window?.attributes = lp
        }

        fun setScreenBrightness(brightness: Int, context: Context) {
            var brightness = brightness
            // Values at or below 5 are raised to 5 before the system setting is written, e.g. 0
            // becomes 5.
            if (brightness <= 5) {
                brightness = 5
            }
            // Any exception from the write is printed and swallowed, so the caller gets no signal
            // that the setting did not change.
            try {
                Settings.System.putInt(
                    context.contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS, brightness
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        fun setBrightnessRatio(brightness: Float, context: Context) {
            // Maps a 0–100 percent onto 0–255 and truncates: 50 gives 127.5, stored as 127;
            // setScreenBrightness then raises results at or below 5.
            val level = (brightness / 100 * 255).toInt()
            setScreenBrightness(level, context)
        }

        /**
         * Animates the window alpha over 500 ms; each frame copies the attributes, sets alpha and
         * reassigns them so the window redraws with the new value.
         */
        fun fadeWindowAlpha(from: Float, to: Float, context: Activity) {
            val window = context.window
            val animator =
                ValueAnimator.ofFloat(from, to)
            animator.duration = 500
            animator.addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                val layoutParams = window.attributes
                layoutParams.alpha = value
                window.attributes = layoutParams
            }
            animator.start()
        }


        /**
         * Reads through the current activity and gives 0 when the setting is missing; brightness
         * below reads through the application instead and gives 255 on any exception.
         */
        val systemBrightness: Int
            /**
             * 获取系統屏幕亮度 进值为0-255
             */
            get() {
                var systemBrightness = 0
                try {
                    systemBrightness = Settings.System.getInt(
                        BaseActivity.getCurrentActivity()?.contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS
                    )
                } catch (e: Settings.SettingNotFoundException) {
                    e.printStackTrace()
                }

                return systemBrightness
            }

        /**
         * 获取系统屏幕亮度，范围0-255，读取失败时为255
         */
        val brightness: Int
            get() {
                var screenBrightness = 255
                try {
                    screenBrightness =
                        Settings.System.getInt(
                            BaseApplication.app?.contentResolver,
                            Settings.System.SCREEN_BRIGHTNESS
                        )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return screenBrightness
            }

        val brightnessPercent: Int
            get() {
                // Turns the 0–255 reading into a truncated percent, e.g. 128 gives 50.19 and
                // returns 50.
                return (brightness.toFloat() / 255f * 100).toInt()
            }

        /**
         * Same mapping as setBrightnessRatio for whole percents: 80 gives 0.8 * 255 = 204.
         */
        fun setBrightnessPercent(brightness: Int, context: Context) {
            val percent = brightness / 100f
            var toBrightness = (percent * 255).toInt()
            setScreenBrightness(toBrightness, context)
        }

        // 亮度百分比最多取30，再乘以1/255作为当前窗口亮度
        fun applyLowBrightness() {
            // Example: at 80 percent the cap gives 30, so the window gets 30/255 ≈ 0.118 while the
            // device setting stays untouched.
            var per = brightnessPercent
            if (per >= 30){
                per = 30
            }
            setWindowBrightness(per * (0.00392156862745098043137254902f), BaseActivity.getCurrentActivity())
        }


        /**
         * These conversions use the density of Resources.getSystem(), not the app's own resources;
         * dp2px keeps the fraction.
         */
        fun dp2px(dp: Float): Float {
            val scale = Resources.getSystem().displayMetrics.density
            return dp * scale
        }

        fun dp2pxInt(dp: Float): Int {
            val scale = Resources.getSystem().displayMetrics.density
            // Adding 0.5 before truncating rounds positive values to nearest: 1.5dp at density
            // 2.75 is 4.125, giving 4; at density 3 it is 4.5, giving 5.
            return (dp * scale + 0.5f).toInt()
        }

        fun dp2pxWithOffset(dp: Float): Float {
            val scale = Resources.getSystem().displayMetrics.density
            // Adds the same 0.5 offset but does not truncate, leaving the rounding to the caller.
            return dp * scale + 0.5f
        }

        fun px2dp(px: Float): Float {
            val scale = Resources.getSystem().displayMetrics.density
            return px / scale
        }

        fun px2dpInt(px: Float): Int {
            val scale = Resources.getSystem().displayMetrics.density
            // Rounds the same way, e.g. 10px at density 3 is 3.33, plus 0.5, giving 3.
            return (px / scale + 0.5f).toInt()
        }

        fun sp2px(sp: Float): Float {
            // scaledDensity includes the user's font size setting; BaseApplication.app must
            // already be set, otherwise the !! throws.
            val fontScale = BaseApplication.app?.resources!!.displayMetrics.scaledDensity
            return sp * fontScale
        }



        fun px2sp(pxValue: Float): Float {
            // Returns 0 instead of throwing when the application is not available.
            val app = BaseApplication.app ?: return 0f
            val fontScale = app.resources.displayMetrics.scaledDensity
            return pxValue / fontScale
        }


        /**
         * 获取状态栏高度
         */
        fun getStatusBarHeight(context: Context): Int {
            val resources: Resources = context.resources
            // Looks the framework's status_bar_height dimension up by name; an id of 0 means no
            // such resource, and the height is reported as 0.
            val resourceId =
                resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resourceId > 0){
                resources.getDimensionPixelSize(resourceId)
            }else{
                0
            }
        }

        fun getActionBarHeight(context: Context): Int {
            val tv = TypedValue()
            // Resolves actionBarSize from the context's theme and converts the stored dimension to
            // pixels; a theme without the attribute yields 0.
            if (context.theme.resolveAttribute(
                    android.R.attr.actionBarSize, tv,
                    true
                )
            )
                return TypedValue.complexToDimensionPixelSize(
                    tv.data, context.resources
                        .displayMetrics
                )
            return 0
        }


        fun getScreenDensity(context: Context): EScreenDensity {
            val appContext = context.applicationContext
            val screenDensity: EScreenDensity
            val densityDpi = appContext.resources.displayMetrics.densityDpi
            // Buckets densityDpi by bounds 160 and 240 (inclusive) and 400 (exclusive): 240 is
            // HDPI, 320 is XHDPI, 400 and 480 are XXHDPI.
            screenDensity = when {
                densityDpi <= DisplayMetrics.DENSITY_MEDIUM -> {
                    EScreenDensity.MDPI
                }
                densityDpi <= DisplayMetrics.DENSITY_HIGH -> {
                    EScreenDensity.HDPI
                }
                densityDpi < DisplayMetrics.DENSITY_400 -> {
                    EScreenDensity.XHDPI
                }
                else -> {
                    EScreenDensity.XXHDPI
                }
            }
            return screenDensity
        }

        val screenWidth: Int
            get() {
                // Stays 0 when the application or its metrics are unavailable.
                var ret = 0
                val app = BaseApplication.app ?: return ret
                val resources = app.resources

                if (resources != null) {
                    val metrics: DisplayMetrics = resources.displayMetrics
                    if (metrics != null) {
                        ret = metrics.widthPixels
                    }
                }
                return ret
            }

        val screenHeight: Int
            get() {
                val context = BaseApplication.app ?: return 0
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = wm.defaultDisplay
                val point = Point()
                // getRealSize reports the full display including system bars, so this height can
                // exceed the display-metrics height that screenWidth is based on.
                display.getRealSize(point)
                return point.y
            }

        /**
         * isLandscape and isPortrait are both false for an undefined orientation; === on these Int
         * values compares them by value.
         */
        fun isLandscape(context: Context): Boolean {
            val resources = context.resources
            val configuration = resources.configuration
            return configuration.orientation === Configuration.ORIENTATION_LANDSCAPE
        }

        fun isPortrait(context: Context): Boolean {
            val resources = context.resources
            val configuration = resources.configuration
            return configuration.orientation === Configuration.ORIENTATION_PORTRAIT
        }
    }

    /**
     * Density buckets returned by getScreenDensity.
     */
    enum class EScreenDensity { XXHDPI, XHDPI, HDPI, MDPI }

}
