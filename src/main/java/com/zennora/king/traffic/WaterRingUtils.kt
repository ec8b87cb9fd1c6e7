/*
 * Plays a one-shot alert by vibrating and playing the bundled water.mp3 asset, each switched by a
 * preference that defaults to on. playAlert calls releasePlayer first, which cancels vibration and
 * tears down the previous player. The current MediaPlayer is kept in the shared player field so
 * the next alert or an outside caller can stop it. Playback errors reach MediaErrorListener, which
 * only logs them, and exceptions thrown in either method are caught.
 */
package com.zennora.king.traffic

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import com.lib.common.BaseApplication
import com.lib.common.Kue
import configs.getPrefs
import timber.log.Timber
import utils.VibratorUtils

object WaterRingUtils {

    private const val TAG = "WaterRingUtils"

    var player: MediaPlayer? = null

    /**
     * 简述: 播放提示音，播放路径为assets目录下
     */
    fun playAlert() {
        try {
            // Called first so a repeated alert does not overlap the previous sound or vibration.
            releasePlayer()
            //震动默认打开
            if (Kue.kue.getPrefs().getBoolean("vibrate_open", true)){
                // 如果当前是静音模式，不振动
                val audio = BaseApplication.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val ringerMode = audio.ringerMode
                // Vibration is skipped only in silent mode; vibrate-only and normal ringer modes
                // still vibrate.
                if(ringerMode != AudioManager.RINGER_MODE_SILENT){
                    VibratorUtils.vibrate()
                }
            }
            //声音默认打开
            if (Kue.kue.getPrefs().getBoolean("ring_open", true)) {
                //如果ring_open为false，就不播放铃声了
                val mediaPlayer = MediaPlayer()
                // openFd addresses the asset as a file descriptor plus start offset and length,
                // because it sits inside the package file rather than as a standalone file.
                val assetFile = BaseApplication.app.assets.openFd("water.mp3")
                mediaPlayer.setDataSource(assetFile.fileDescriptor,assetFile.startOffset,assetFile.length)
                assetFile.close()
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING)
                mediaPlayer.isLooping = false
                // Stored before prepare, so releasePlayer can still reach this player if prepare
                // or start throws.
                player = mediaPlayer
                mediaPlayer.setOnErrorListener(MediaErrorListener)
                // The blocking prepare must finish before start can be called.
                mediaPlayer.prepare()
                mediaPlayer.start() // 开始播放
            }
        } catch (e: Throwable) {
            Timber.tag(TAG).e(e)

        }
    }

    object MediaErrorListener : MediaPlayer.OnErrorListener {
        override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
            Timber.tag("MediaError").d("what = $what mp = $mp extra = $extra");
            // Returning true marks the error as handled, so the player does not also report
            // completion.
            return true // error was handled
        }
    }

    fun releasePlayer() {
        try {
            // Vibration is cancelled even when there is no player to release.
            VibratorUtils.cancel()
            player?.let {
                // A playing player is stopped, reset, released and cleared here, so the null-safe
                // calls below do nothing for it.
                if (it.isPlaying) {
                    it.stop()
                    it.reset()
                    it.release()
                    player = null
                }
                // A player that is not playing is stopped, reset and released here; any exception
                // is swallowed by the catch below.
                player?.stop()
                player?.reset()
                player?.release()
                player = null
            }
        } catch (e: Throwable) {
        }
    }
}
