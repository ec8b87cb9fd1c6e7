/*
 * Checks that RingUtils and WaterRingUtils follow the ring_open and vibrate_open flags and the
 * ringer mode, reading results from the players they hold and from the shadow vibrator's last
 * duration.
 */
package utils

import android.content.Context
import android.media.AudioManager
import android.os.Vibrator
import com.lib.common.BaseApplication
import com.lib.common.Kue
import com.zennora.king.traffic.WaterRingUtils
import configs.sp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import testing.AppTest

class RingUtilsTest : AppTest() {

    private val app get() = BaseApplication.app
    private val vibrator get() = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)

    @Before
    fun setUp() {
        // ShadowMediaPlayer rejects a data source it has no media info for; this gives every
        // source 500 ms of length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
    }

    private fun prefs(ring: Boolean, vibrate: Boolean) =
        Kue.kue.sp.edit().putBoolean("ring_open", ring).putBoolean("vibrate_open", vibrate).commit()

    @Test
    fun ringFollowsThePrefs() {
        prefs(ring = false, vibrate = false)
        onMain { RingUtils.startRing() }
        assertNull(RingUtils.mediaPlayer)
        // With both flags off no player is created and nothing vibrates.
        assertEquals(0L, vibrator.milliseconds)

        // silent mode: sound but no vibration
        prefs(ring = true, vibrate = true)
        (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode = AudioManager.RINGER_MODE_SILENT
        onMain { RingUtils.startRing() }
        assertTrue(RingUtils.mediaPlayer!!.isPlaying)
        // In silent mode the vibrate flag is ignored: sound plays and vibration stays at 0.
        assertEquals(0L, vibrator.milliseconds)

        (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode = AudioManager.RINGER_MODE_NORMAL
        onMain { RingUtils.startRing() }
        // Normal mode with both flags on vibrates for 300 ms.
        assertEquals(300L, vibrator.milliseconds)
        // stopRing both releases the player, clearing the field, and cancels vibration.
        onMain { RingUtils.stopRing() }
        assertNull(RingUtils.mediaPlayer)
        assertTrue(vibrator.isCancelled)
    }

    @Test
    fun startVibrateVibrates() {
        prefs(ring = false, vibrate = true)
        onMain { RingUtils.startVibrate() }
        assertEquals(300L, vibrator.milliseconds)
    }

    @Test
    fun waterAlertFollowsThePrefs() {
        prefs(ring = false, vibrate = true)
        onMain { WaterRingUtils.playAlert() }
        // With ring off the water alert vibrates and creates no player.
        assertNull(WaterRingUtils.player)
        assertEquals(300L, vibrator.milliseconds)

        prefs(ring = true, vibrate = false)
        onMain { WaterRingUtils.playAlert() }
        assertTrue(WaterRingUtils.player!!.isPlaying)
        onMain { WaterRingUtils.releasePlayer() }
        assertNull(WaterRingUtils.player)
    }
}
