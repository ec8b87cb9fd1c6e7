/*
 * Drives tab 1 with KingTest's screen taps: the paper-size lookup and its input checks, the
 * solar-term list, the description page, and the daily health and mood check-ins. Check-in state
 * is asserted through the drawable resource each row's image came from. Calling launch() again
 * restarts the activity, so anything still shown afterwards must have been kept in preferences.
 * One test seeds a preference key before launch to stand for an earlier day.
 */
package com.zennora.king

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lib.common.Kue
import configs.getPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Tab 1: paper size, solar terms, app description, health check-in, mood. */
class LifeTest : KingTest() {

    private fun openTab1() {
        launch()
        press("生活")
    }

    /**
     * Opens the series picker and picks the series, then does the same for the type, then queries.
     * A null skips only the pick; its picker is still opened.
     */
    private fun query(series: String?, type: String?) {
        press(R.id.tv_series_value)
        if (series != null) press(series)
        press(R.id.tv_type_value)
        if (type != null) press(type)
        press("查询")
    }

    @Test
    fun paperSizeOfA4() {
        openTab1()
        press("纸张尺寸")
        query("A系列", "A4")
        // The result field shows width×height for the chosen size, and a success toast follows.
        assertEquals("210×297", text(R.id.tv_result))
        assertTrue(shows("查询成功"))
    }

    @Test
    fun paperSizeOfTheCSeries() {
        openTab1()
        press("纸张尺寸")
        query("C系列", "C5")
        assertEquals("162×229", text(R.id.tv_result))
    }

    @Test
    fun paperSizeNeedsSeriesThenType() {
        openTab1()
        press("纸张尺寸")
        // The type picker refuses to open before a series is chosen, and an empty query is refused
        // with its own toast.
        press(R.id.tv_type_value)
        assertEquals("请先选择纸张系列", toast())
        press("查询")
        assertEquals("请选择系列以及型号", toast())
        // a new series clears the type chosen for the last one
        press(R.id.tv_series_value)
        press("A系列")
        press(R.id.tv_type_value)
        press("A4")
        // Choosing another series resets the type label to its placeholder. The earlier A4 no
        // longer counts, so the query is refused again and the result stays empty.
        press(R.id.tv_series_value)
        press("B系列")
        assertEquals("请选择型号", text(R.id.tv_type_value))
        press("查询")
        assertEquals("请选择系列以及型号", toast())
        assertEquals("", text(R.id.tv_result))
    }

    @Test
    fun solarTermsListsAll24() {
        openTab1()
        press("二十四节气")
        val list = shown(R.id.recyclerView) as RecyclerView
        // The adapter holds all 24 terms, but only rows on screen are children. Scrolling to the
        // last position and passing 100 ms lets the list bind it. The first row is 立春 and the last
        // is 大寒, so the list runs by term, not by date.
        assertEquals(24, list.adapter!!.itemCount)
        assertEquals(listOf("立春", "2023年02月04日"), rows(R.id.recyclerView).first())
        onMain { list.scrollToPosition(23) }
        pass(100)
        assertEquals(listOf("大寒", "2023年01月20日"), rows(R.id.recyclerView).last())
    }

    @Test
    fun appDescriptionOpensAndGoesBack() {
        openTab1()
        press("应用说明")
        assertFalse(shows("纸张尺寸"))
        press(R.id.iv_back)
        assertTrue(shows("纸张尺寸"))
    }

    /**
     * Returns the position-th child on screen, which matches the adapter position only while the
     * list is unscrolled.
     */
    private fun item(list: Int, position: Int) = (shown(list) as RecyclerView).getChildAt(position)

    /**
     * Identifies which resource the row's first ImageView was drawn from, via the drawable's
     * shadow.
     */
    private fun image(list: Int, position: Int) =
        shadowOf((find(item(list, position)) { it is ImageView } as ImageView).drawable).createdFromResId

    @Test
    fun healthCheckInOncePerItem() {
        openTab1()
        // A row shows a gray image until it is checked in, then its coloured image. A second tap
        // is refused with a toast.
        assertEquals(R.mipmap.king_health_img1_gray, image(R.id.rv_health, 0))
        press(item(R.id.rv_health, 0))
        assertEquals("打卡成功！", toast())
        assertEquals(R.mipmap.king_health_img1, image(R.id.rv_health, 0))
        press(item(R.id.rv_health, 0))
        assertEquals("您已经打过卡！", toast())
    }

    /**
     * Formats the date daysAgo days back as yyyy/MM/dd, which is the date part of the
     * health_<n>_<date> keys seeded below.
     */
    private fun day(daysAgo: Int) =
        SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(Date(System.currentTimeMillis() - daysAgo * 86_400_000L))

    /** Check-ins are kept per day: today's stay, yesterday's do not count. */
    @Test
    fun healthCheckInsAreKeptForTheDay() {
        // Marks the second item as checked yesterday. That row still shows gray today and accepts
        // a check-in, so an earlier day's key does not count.
        Kue.kue.getPrefs().edit().putBoolean("health_1_${day(1)}", true).commit()
        openTab1()
        press(item(R.id.rv_health, 0))
        // The restart rebuilds the tab, so the first row being coloured shows that today's
        // check-in was stored.
        launch()
        press("生活")
        assertEquals(R.mipmap.king_health_img1, image(R.id.rv_health, 0))
        press(item(R.id.rv_health, 0))
        assertEquals("您已经打过卡！", toast())
        assertEquals(R.mipmap.king_health_img2_gray, image(R.id.rv_health, 1))
        press(item(R.id.rv_health, 1))
        assertEquals("打卡成功！", toast())
    }

    @Test
    fun moodIsSetOncePerDay() {
        openTab1()
        // The first mood picked sets the day's mood. Any other mood is then refused with a toast,
        // and its image stays gray, including after a restart.
        press(item(R.id.rv_mood, 2))
        assertEquals("今日心情设置成功！", toast())
        assertEquals(R.mipmap.king_mood_img3, image(R.id.rv_mood, 2))
        press(item(R.id.rv_mood, 0))
        assertEquals("今日心情已设置！", toast())
        assertEquals(R.mipmap.king_mood_img1_gray, image(R.id.rv_mood, 0))
        // and after the app starts again
        launch()
        press("生活")
        assertEquals(R.mipmap.king_mood_img3, image(R.id.rv_mood, 2))
        press(item(R.id.rv_mood, 0))
        assertEquals("今日心情已设置！", toast())
    }
}
