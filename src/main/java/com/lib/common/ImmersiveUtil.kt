/*
 * Reads and changes an Activity's status bar color, icon tone and system UI flags. On Lollipop and
 * later, color goes through the window's statusBarColor. On KitKat, it uses a translucent status
 * bar plus a colored view of status-bar height added to the decor view. Icon tone is set by trying
 * a reflected window flag, then a reflected layout-params field, then the API 23 light-status-bar
 * flag, stopping at the first that succeeds. The object keeps shared state across all activities:
 * the result of the property probe made at load, the last icon mode that succeeded, and the flags
 * read by the latest setSystemUiVisibility call, which restoreSystemUiVisibility later writes
 * back.
 */
package com.lib.common

import android.annotation.TargetApi
import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import com.lib.common.util.RomUtils
import com.zm.module_common.R
import java.lang.reflect.Method

object ImmersiveUtil {
    private const val LAYOUT_FULLSCREEN_FLAGS =
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    private const val IMMERSIVE_UI_FLAGS =
        LAYOUT_FULLSCREEN_FLAGS or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    private val FAKE_STATUS_BAR_VIEW_ID = R.id.immersiveutil_fake_status_bar_view
    private const val STATUS_BAR_MODE_UNKNOWN = 0
    private const val STATUS_BAR_MODE_LIGHT = 1
    private const val STATUS_BAR_MODE_DARK = 2
    /**
     * Set once in init and never changed afterwards; setMiuiStatusBarDarkMode only attempts its
     * reflection when this is true.
     */
    private var isMiui = false
    /**
     * Stays STATUS_BAR_MODE_UNKNOWN until a setStatusBarDarkMode call succeeds;
     * getLegacyStatusBarFlag reads it.
     */
    private var statusBarMode = STATUS_BAR_MODE_UNKNOWN
    /**
     * Holds the decor view flags from just before the most recent setSystemUiVisibility call; zero
     * is read by restoreSystemUiVisibility as nothing saved.
     */
    private var originalSystemUiVisibility = 0

    /**
     * Runs once, on first access to the object. It reads a system property through the hidden
     * SystemProperties.get by reflection. Any failure, including a null result failing the String
     * cast, is printed and leaves isMiui false.
     */
    init {
        try {
            val c = Class.forName("android.os.SystemProperties")
            val m = c.getDeclaredMethod("get", String::class.java)
            isMiui = "V6" == m.invoke(c, "ro.miui.ui.version.name") as String
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setStatusBarColor(activity: Activity, @ColorInt color: Int) {
        // statusBarColor only takes effect when the window draws system bar backgrounds and the
        // status bar is not translucent, so both flags are set first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            activity.window.statusBarColor = color
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView = activity.window.decorView as ViewGroup
            var statusBarView: View? = decorView.findViewById(FAKE_STATUS_BAR_VIEW_ID)
            if (statusBarView != null) {
                if (statusBarView.getVisibility() == View.GONE) {
                    statusBarView.setVisibility(View.VISIBLE)
                }
                statusBarView.setBackgroundColor(color)
            } else {
                decorView.addView(createStatusBarView(activity, color))
            }
            // With a translucent bar, content would draw beneath it; this pads the content by the
            // bar height instead.
            fitContentToSystemWindows(activity)
        }
    }

    /**
     * Each call appends a new id-less view to the content frame, so repeated calls add more views,
     * and setStatusBarColor cannot find them to recolor.
     */
    fun addStatusBarPlaceholder(activity: Activity, color: Int) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val statusBar = View(activity)
        val lp = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            getStatusBarHeight()
        )
        statusBar.setBackgroundColor(color)
        content.addView(statusBar, lp)
    }

    /**
     * Only direct ViewGroup children of the content frame change; clipToPadding keeps their
     * children out of the padding added for the bar.
     */
    private fun fitContentToSystemWindows(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        for (i in 0 until content.getChildCount()) {
            val v = content.getChildAt(i)
            if (v is ViewGroup) {
                v.fitsSystemWindows = true
                v.clipToPadding = true
            }
        }
    }

    fun createStatusBarView(activity: Activity, @ColorInt color: Int): View {
        val statusBarView = View(activity)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            getStatusBarHeight()
        )
        statusBarView.layoutParams = params
        statusBarView.setBackgroundColor(color)
        // setStatusBarColor looks up this id to recolor an existing view instead of adding
        // another.
        statusBarView.id = FAKE_STATUS_BAR_VIEW_ID
        return statusBarView
    }

    /**
     * Darken the RGB channels of [color] by [alpha] and return the result as an opaque color.
     */
    private fun blendColorWithAlpha(@ColorInt color: Int, alpha: Int): Int {
        if (alpha == 0) {
            return color
        }
        val a = 1.0f - alpha / 255f
        val sbR: Int = ((color shr 16 and 0xff) * a + 0.5).toInt()
        val sbG: Int = ((color shr 8 and 0xff) * a + 0.5).toInt()
        val sbB: Int = ((color and 0xff) * a + 0.5).toInt()
        return (-0x1000000
                or (sbR shl 16)
                or (sbG shl 8)
                or sbB)
    }

    /**
     * Get the height of the system status bar.
     *
     * @return The height of the status bar (in pixels).
     */
    fun getStatusBarHeight(): Int {
        // Reads the framework's own status_bar_height dimension from system resources, independent
        // of the activity theme, converted to whole pixels for the display.
        val resources = Resources.getSystem()
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(resourceId)
    }

    fun getLayoutFullscreenFlags(): Int {
        return LAYOUT_FULLSCREEN_FLAGS
    }

    fun getImmersiveUiFlags(): Int {
        return IMMERSIVE_UI_FLAGS
    }

    fun getLegacyStatusBarFlag(): Int {
        // Returns LOW_PROFILE only below API 23 and only while no icon-mode change has succeeded;
        // otherwise 0, so callers can OR the result into flags unconditionally.
        return if (statusBarMode == STATUS_BAR_MODE_UNKNOWN && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) View.SYSTEM_UI_FLAG_LOW_PROFILE else 0
    }

    fun applyImmersiveMode(activity: Activity) {
        // IMMERSIVE_UI_FLAGS hides both bars and lays content out beneath them; sticky mode lets
        // bars swiped into view hide again on their own.
        if (!RomUtils.isImmersiveUnsupported()) {
            setSystemUiVisibility(
                activity,
                IMMERSIVE_UI_FLAGS
            )
        }
    }

    fun setSystemUiVisibility(activity: Activity, systemUiVisibility: Int) {
        try {
            // The previous flags are saved before overwriting, and each call replaces the saved
            // value. Any Throwable is swallowed, so callers get no signal that nothing changed.
            originalSystemUiVisibility = activity.window.decorView.systemUiVisibility
            activity.window.decorView.systemUiVisibility = systemUiVisibility
        } catch (e: Throwable) {
            // Failures are ignored.
        }
    }

    fun resetSystemUiFlags(activity: Activity) {
        // The window-level fullscreen flag hides the status bar on its own, so it is cleared
        // alongside the decor view flags.
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Clear the fullscreen, navigation-hiding, immersive and layout flags.
        val decorView = activity.window.decorView
        // Only the six listed bits are cleared; others, such as LIGHT_STATUS_BAR, survive.
        var flags = decorView.systemUiVisibility
        flags = flags and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv()
        flags = flags and View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION.inv()
        flags = flags and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
        flags = flags and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.inv()
        flags = flags and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY.inv()
        flags = flags and View.SYSTEM_UI_FLAG_LAYOUT_STABLE.inv()
        decorView.systemUiVisibility = flags
    }

    fun restoreSystemUiVisibility(activity: Activity) {
        // A saved value of exactly zero cannot be told apart from nothing saved, so it falls
        // through to the default bar.
        if (originalSystemUiVisibility != 0) {
            activity.window.decorView.systemUiVisibility = originalSystemUiVisibility
        } else {
            setDefaultStatusBar(activity)
        }
    }

    fun setDefaultStatusBar(activity: Activity) {
        // The bar is turned white only if dark icons were applied, so white icons never end up on
        // a white background.
        if (setStatusBarDarkMode(activity, true)) {
            setStatusBarColor(activity, Color.WHITE)
        }
    }

    fun setTransparentStatusBar(activity: Activity) {
        val window = activity.window
        // ORing keeps the existing bits, such as LIGHT_STATUS_BAR. Content then extends under the
        // transparent bar and needs its own top spacing, for example from addStatusBarPlaceholder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = Color.TRANSPARENT
            var flags = window.decorView.systemUiVisibility
            flags = flags or LAYOUT_FULLSCREEN_FLAGS
            window.decorView.systemUiVisibility = flags
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat cannot set a transparent color, so a translucent status bar is the closest
            // available.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }
    }

    /**
     * 更改状态栏图标、文字颜色的方案是否可以使用
     *
     * @return boolean 成功执行返回true
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun setStatusBarDarkMode(activity: Activity?, isFontColorDark: Boolean): Boolean {
        if (activity == null) {
            return false
        }
        // The chain short-circuits, so only the first mechanism that returns true is applied. The
        // reflected layout-params path returns false from API 23, so the official flag is reached
        // there unless the isMiui path has already succeeded.
        if (setMiuiStatusBarDarkMode(activity, isFontColorDark)
            || setMeizuStatusBarDarkIcon(activity, isFontColorDark)
            || setMarshmallowStatusBarDarkMode(activity, isFontColorDark)
        ) {
            statusBarMode = if (isFontColorDark) STATUS_BAR_MODE_DARK else STATUS_BAR_MODE_LIGHT
            return true
        }
        return false
    }

    /**
     * 通过Android 6.0及以上的官方API设置状态栏字体图标颜色
     *
     * @return boolean 成功执行返回true
     */
    fun setMarshmallowStatusBarDarkMode(activity: Activity, isFontColorDark: Boolean): Boolean {
        var result = false
        // 需要 API 23 或更高版本，并且在可用的情况下使用官方API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The current flags are read so only the light-status-bar bit changes.
            var systemUiVisibility = activity.window.decorView.systemUiVisibility
            systemUiVisibility = if (isFontColorDark) {
                //黑色文字和图标用于明亮的状态栏
                systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                //白色文本和图标用于黑暗的状态栏
                systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
            activity.window.decorView.systemUiVisibility = systemUiVisibility
            result = true
        }
        return result
    }

    /**
     * 设置MIUI状态栏字体图标颜色
     *
     * @return boolean 成功执行返回true
     */
    fun setMiuiStatusBarDarkMode(activity: Activity, isFontColorDark: Boolean): Boolean {
        // The reflected flag constant is passed as the mask, with either itself or 0 as the value,
        // so setExtraFlags sets or clears only that bit. Any reflection failure is printed and
        // yields false.
        if (isMiui) {
            val window = activity.window
            val clazz = window.javaClass
            try {
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                val darkModeFlag = field.getInt(layoutParams)
                val extraFlagField: Method = clazz.getMethod(
                    "setExtraFlags",
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                extraFlagField.invoke(window, if (isFontColorDark) darkModeFlag else 0, darkModeFlag)
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * 设置状态栏图标为深色和魅族特定的文本颜色
     *
     * @param activity         需要设置的窗口
     * @param isFontColorDark 是否设置为深色字体
     * @return boolean 成功执行返回true
     */
    private fun setMeizuStatusBarDarkIcon(activity: Activity, isFontColorDark: Boolean): Boolean {
        // Only attempted below API 23. If either reflected field is missing from
        // WindowManager.LayoutParams, getDeclaredField throws and the method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return false
        }
        var result = false
        try {
            val lp = activity.window.attributes
            val darkFlag =
                WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags =
                WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(lp)
            value = if (isFontColorDark) {
                value or bit
            } else {
                value and bit.inv()
            }
            meizuFlags.setInt(lp, value)
            // Editing lp alone does not affect the window; the params must be assigned back for
            // the window to apply them.
            activity.window.attributes = lp
            result = true
        } catch (e: Exception) {
        }
        return result
    }
}
