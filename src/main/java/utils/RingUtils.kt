/*
 * Plays short alert sounds from the app's assets and starts vibration. The preferences "ring_open"
 * and "vibrate_open", both true by default, decide whether each one happens. A single shared
 * MediaPlayer field holds the current sound. Every start method first stops and releases that
 * player, then builds a new one, so only one sound plays at a time. Vibration goes through
 * VibrateUtils. The click path skips it when the ringer is silent, and startVibrate skips it when
 * the device has no vibrator.
 */
package utils

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Vibrator
import com.lib.common.BaseApplication
import com.lib.common.Kue
import configs.sp
import timber.log.Timber

/*
*描述:用于实现提示音和震动的工具类。
 */
object RingUtils {

    // 日志标签，用于调试信息的打印
    private const val TAG = "RingUtils"

    // MediaPlayer实例，用于播放音频文件
    var mediaPlayer: MediaPlayer? = null

    fun startOperate() {
    }

    fun startRing() {
        startActivitiesClick()
    }

    // 开始点击事件提示音的方法，根据用户偏好播放提示音和震动
    fun startActivitiesClick() {
        // A failure while opening the asset, preparing or starting goes to the catch, which
        // releases the half-built player and clears the field.
        try {
            // 停止当前提示音
            stopRing()

            // 检查是否允许震动反馈
            if (Kue.kue.sp.getBoolean("vibrate_open", true)) {
                // 获取AudioManager服务，以检查响铃模式
                val audioManager = BaseApplication.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // 在非静音模式下产生一个持续300毫秒的震动
                if (audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    // Vibrates for 300 ms unless the ringer is silent, so vibrate mode still
                    // vibrates.
                    VibrateUtils.vibrate(300L)
                }
            }

            // 检查是否允许播放提示音
            if (Kue.kue.sp.getBoolean("ring_open", true)) {
                // 创建MediaPlayer实例并设置数据源
                mediaPlayer = MediaPlayer()
                // The offset and length from openFd locate the mp3 inside the packaged asset data,
                // and they are passed together to setDataSource.
                val afd = BaseApplication.app.assets.openFd("ActivitiesClick.mp3")
                mediaPlayer?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                afd.close()
                // Sends the sound to the ring stream, so its volume follows the ringer volume.
                mediaPlayer?.setAudioStreamType(AudioManager.STREAM_RING)
                mediaPlayer?.isLooping = false

                // 当音频处理发生错误时记录错误信息
                mediaPlayer?.setOnErrorListener { mp: MediaPlayer?, what: Int, extra: Int ->
                    Timber.tag("MediaError").e("what = $what mp = $mp extra = $extra")
                    // Returning true marks the error as handled, so the completion listener is not
                    // called afterward.
                    true
                }

                // 准备并播放音频
                mediaPlayer?.prepare()
                mediaPlayer?.start()
            }
        } catch (e: Throwable) {
            // 异常处理，记录日志
            Timber.tag(TAG).e(e)
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    // 停止提示音和震动的方法
    fun stopRing() {
        try {
            // Also cancels vibration, which stopBtnRing does not do.
            VibrateUtils.cancel()
            // 停止和重置MediaPlayer
            mediaPlayer?.apply {
                // A playing player is released here and the field is set to null, so the second
                // block then sees null. A player that is not playing is stopped and released by
                // the second block instead.
                if (isPlaying) {
                    stop()
                    reset()
                    release()
                    mediaPlayer = null
                }
            }
            mediaPlayer?.apply {
                stop()
                reset()
                release()
            }
            // 清空MediaPlayer引用
            mediaPlayer = null
        } catch (e: Throwable) {
            // 忽略异常
        }
    }

    // 停止按钮提示音的方法
    fun stopBtnRing() {
        // Does the same work as stopRing, except that it leaves any running vibration alone.
        try {
            // 停止和重置MediaPlayer
            mediaPlayer?.apply {
                if (isPlaying) {
                    stop()
                    reset()
                    release()
                    mediaPlayer = null
                }
            }
            mediaPlayer?.apply {
                stop()
                reset()
                release()
            }
            // 清空MediaPlayer引用
            mediaPlayer = null
        } catch (e: Throwable) {
            // 忽略异常
        }
    }

    // 根据用户偏好检查震动的方法
    fun startVibrate() {
        // stopRing also silences any sound that is playing, so the result is vibration alone.
        stopRing()
        if (Kue.kue.sp.getBoolean("vibrate_open", true)) {
            // 获取Vibrator服务并检查设备是否支持震动
            val vibrator = BaseApplication.app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Unlike the click path, this ignores the ringer mode and checks only whether the
            // device has a vibrator.
            if (vibrator.hasVibrator()) VibrateUtils.vibrate(300L)
        }
    }
    // 开始按钮提示音的方法，根据用户偏好播放提示音
    fun startBtnRing() {
        // Stops only the previous sound before playing the button asset, so a running vibration
        // continues.
        try {
            // 停止当前提示音
            stopBtnRing()

            // 检查是否允许播放提示音
            if (Kue.kue.sp.getBoolean("ring_open", true)) {
                // 创建MediaPlayer实例
                mediaPlayer = MediaPlayer()

                // 获取assets中的音频文件描述符
                val afd = BaseApplication.app.assets.openFd("Psychonauts_new.mp3")

                // 设置数据源和循环模式
                mediaPlayer?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                afd.close()
                mediaPlayer?.setAudioStreamType(AudioManager.STREAM_RING)
                mediaPlayer?.isLooping = false

                // 当音频处理发生错误时记录错误信息
                mediaPlayer?.setOnErrorListener { mp: MediaPlayer?, what: Int, extra: Int ->
                    Timber.tag("MediaError").e("what = $what mp = $mp extra = $extra")
                    true
                }

                // 准备并播放音频
                mediaPlayer?.prepare()
                mediaPlayer?.start()
            }
        } catch (e: Throwable) {
            // 异常处理，记录日志
            Timber.tag(TAG).e(e)
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }


}
