/*
 * Vibrates the device for a given number of milliseconds or stops it. The system Vibrator is
 * looked up again on each access rather than held, and the call used depends on the platform
 * level.
 */
package utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.lib.common.BaseApplication

/**
 * 震动工具类：震动一次或取消正在进行的震动，使用应用的 Vibrator 服务。
 */
object VibratorUtils {

    private val vibrator: Vibrator
        get() = BaseApplication.app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    fun vibrate(milliseconds: Long = 300L) {
        // VibrationEffect exists from API 26 (O) on; older releases only have the deprecated
        // duration overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(milliseconds)
        }
    }

    fun cancel() {
        vibrator.cancel()
    }
}

/**
 * RingUtils calls the same object by this name.
 */
typealias VibrateUtils = VibratorUtils
