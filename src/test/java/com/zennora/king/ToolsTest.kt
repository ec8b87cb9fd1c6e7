/*
 * Covers three tab-0 tools: the water-ejection sound and vibration, the blood-type table and the
 * electricity cost calculator. Sound and vibration are observed through WaterRingUtils.player and
 * the Robolectric media and vibrator shadows. The preference switches are seeded before launch.
 * The calculator is fed through its three text fields and checked on its result labels.
 */
package com.zennora.king

import android.content.Context
import android.os.Vibrator
import com.lib.common.Kue
import com.zennora.king.traffic.WaterRingUtils
import configs.getPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowVibrator

/** Phone water, blood type and electricity, from tab 0. */
class ToolsTest : KingTest() {

    /**
     * The shadow of the activity's vibrator service; its milliseconds and isCancelled record the
     * last vibration request.
     */
    private fun vibrator() = shadowOf(activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)

    private fun openWater() {
        // the device's decoder: every sound plays for 10 s
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(10_000, 0) }
        launch()
        press("手机排水")
    }

    @Test
    fun phoneWaterPlaysAndVibratesUntilStopped() {
        openWater()
        press("开始排水")
        // Starting sets WaterRingUtils.player to a playing player and asks for a 300 ms vibration.
        // The shadow is reset so that isCancelled reflects only the stop. Stopping ends the
        // player, clears the field and cancels the vibration.
        val player = WaterRingUtils.player!!
        assertTrue(player.isPlaying)
        assertEquals(300L, vibrator().milliseconds)
        ShadowVibrator.reset() // forget what the start did
        press("停止排水")
        assertNull(WaterRingUtils.player)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertTrue(vibrator().isCancelled)
    }

    @Test
    fun phoneWaterFollowsTheSoundAndVibrationSwitches() {
        // With both switches off in preferences, starting creates no player and never asks the
        // vibrator.
        Kue.kue.getPrefs().edit().putBoolean("ring_open", false).putBoolean("vibrate_open", false).commit()
        openWater()
        press("开始排水")
        assertNull(WaterRingUtils.player)
        assertEquals(0L, vibrator().milliseconds)
    }

    @Test
    fun bloodTypeShowsPossibleAndImpossibleChildTypes() {
        launch()
        press("血型查询")
        press("请选择父母血型组合")
        // The picker lists exactly these ten parent pairs, in this order.
        val pairs = listOf("O+O", "O+A", "O+B", "O+AB", "A+A", "A+B", "A+AB", "B+B", "B+AB", "AB+AB")
        assertEquals(pairs, texts().filter { it in pairs })
        press("A+B")
        // A and B parents can have a child of any of the four types, so the impossible list reads
        // 无.
        assertEquals("AB、A、B、O", text(R.id.tv_could_value))
        assertEquals("无", text(R.id.tv_not_value))
    }

    /**
     * Types each value into its field, where an empty string leaves the field empty, then starts
     * the calculation.
     */
    private fun openElectricity(watts: String, hours: String, price: String) {
        launch()
        press("电费计算")
        type(R.id.tv_1_value, watts)
        type(R.id.tv_2_value, hours)
        type(R.id.tv_3_value, price)
        press("开始计算")
    }

    @Test
    fun electricityGivesEnergyAndCost() {
        openElectricity("1500", "2", "0.5")
        // 1500 W for 2 h is 3000 Wh, shown as 3.0度. At 0.5 per 度, that costs 1.5元.
        assertEquals("3.0度", text(R.id.tv_ygyd_result))
        assertEquals("1.5元", text(R.id.tv_ygdf_result))
    }

    @Test
    fun electricityWithoutPriceGivesEnergyOnly() {
        // Without a price, the energy is still shown and the cost label stays empty.
        openElectricity("1500", "2", "")
        assertEquals("3.0度", text(R.id.tv_ygyd_result))
        assertEquals("", text(R.id.tv_ygdf_result))
    }

    @Test
    fun electricityWithoutHoursToasts() {
        openElectricity("1500", "", "0.5")
        assertEquals("请完整填写设备功率表与使用时间", toast())
        assertEquals("", text(R.id.tv_ygyd_result))
    }

    @Test
    fun electricityWithALonePointToasts() {
        // A lone point is refused with the same toast as a missing value, and no energy is shown.
        openElectricity(".", "2", "")
        assertEquals("请完整填写设备功率表与使用时间", toast())
        assertEquals("", text(R.id.tv_ygyd_result))
    }
}
