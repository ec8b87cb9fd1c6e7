/*
 * Checks the date helpers of DateUtil, DateUtils, CalendarUtils and CheckDue against local times
 * built by at() and keys committed through Kue.kue.sp. Checks that depend on the date use the real
 * clock, so they compare with System.currentTimeMillis() or yesterdayNoon() rather than fixed
 * instants.
 */
package utils

import com.lib.common.Kue
import configs.sp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppTest
import java.util.Calendar

class DateUtilsTest : AppTest() {

    private val dayMs = 86_400_000L
    private val minuteMs = 60_000L

    /**
     * Takes a 1-based month and gives Calendar the 0-based one; seconds and milliseconds are
     * zeroed so the result equals what parseTime returns for a minute-precision string.
     */
    private fun at(y: Int, m: Int, d: Int, h: Int, min: Int) =
        Calendar.getInstance().apply { set(y, m - 1, d, h, min, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis

    /**
     * Setting the hour to noon keeps the value inside yesterday even when the run is just after
     * midnight or a clock change.
     */
    private fun yesterdayNoon() =
        Calendar.getInstance().apply { add(Calendar.DATE, -1); set(Calendar.HOUR_OF_DAY, 12) }.timeInMillis

    @Test
    fun dateUtilFormatsAndAges() {
        val day = at(2024, 5, 1, 9, 5)
        // Only formatChineseDate puts hyphens after 年 and 月; formatChineseFullDate and
        // formatYearMonth do not.
        assertEquals("2024年-05月-01日", DateUtil.formatChineseDate(day))
        assertEquals("09:05", DateUtil.formatHourMinute(day))
        assertEquals("2024年05月01日", DateUtil.formatChineseFullDate(day))
        assertEquals("2024年05月", DateUtil.formatYearMonth(day))

        val now = System.currentTimeMillis()
        assertEquals(listOf("今天", "昨天", "2024年-05月-01日"), listOf(now, yesterdayNoon(), day).map(DateUtil::formatRelativeDay))
        assertEquals(listOf(1, 2, 3, 4), listOf(3, 7, 31, 91).map { DateUtil.ageLevel(now - it * dayMs) })
        assertTrue(DateUtil.isSameDay(day, day + 3600_000))
        assertFalse(DateUtil.isSameDay(day, day + dayMs))
    }

    @Test
    fun dateUtilsParseFormatAndDayChange() {
        val day = at(2024, 5, 1, 9, 5)
        assertEquals("2024-05-01 09:05", DateUtils.formatTime(day, "yyyy-MM-dd HH:mm"))
        assertEquals("2024年05月01日 09:05", DateUtils.formatChineseDateTime(day))
        assertEquals(day, DateUtils.parseTime("2024-05-01 09:05", "yyyy-MM-dd HH:mm"))
        // An unparsable string gives 0 instead of throwing, and convertDatePattern below hands
        // such input back unchanged.
        assertEquals(0L, DateUtils.parseTime("bad", "yyyy-MM-dd"))
        assertEquals("2024/05/01", DateUtils.convertDatePattern("2024-05-01", "yyyy-MM-dd", "yyyy/MM/dd"))
        assertEquals("bad", DateUtils.convertDatePattern("bad", "yyyy-MM-dd", "yyyy/MM/dd"))
        // Minutes stay unpadded and are never folded into hours, so 90 000 000 ms is 1500:00; 500
        // ms shows as 0:01, so a half second is not dropped.
        assertEquals(listOf("0:00", "0:01", "0:30", "1:30"), listOf(0L, 500L, 30_000L, 90_000L).map(DateUtils::formatDuration))
        assertEquals(listOf("0:05", "1:05", "1500:00"), listOf(5_000L, 65_000L, 90_000_000L).map(DateUtils::formatDuration))
        assertTrue(DateUtils.isToday(System.currentTimeMillis()))
        assertFalse(DateUtils.isToday(yesterdayNoon()))
        assertTrue(DateUtils.isSameDay(day, day + 3600_000))

        // With the key unset the day counts as changed; once getCurrentDate() is stored under it,
        // it no longer does.
        assertTrue(DateUtils.hasDayChanged("last_day"))
        Kue.kue.sp.edit().putString("last_day", DateUtils.getCurrentDate()).commit()
        assertFalse(DateUtils.hasDayChanged("last_day"))
    }

    @Test
    fun calendarWeekDaysMonthsAndFestivals() {
        // 2024-05-12 is a Sunday, 2024-05-15 a Wednesday
        assertEquals(listOf("今天", "周一", "周二", "周三", "周四", "周五", "周六"), CalendarUtils.getWeekDays(2024, 5, 12))
        // The list runs Sunday first, so Wednesday 15 May sits at index 3 and that slot reads 今天.
        assertEquals("今天", CalendarUtils.getWeekDays(2024, 5, 15)[3])
        // 1900 is not a leap year because a century must divide by 400; 2000 and 2024 are. Month
        // 13 gives -1 and an empty day range.
        assertEquals(listOf(28, 29, 29, 30, -1), listOf(1900 to 2, 2000 to 2, 2024 to 2, 2023 to 4, 2024 to 13).map {
            CalendarUtils.getDaysInMonth(it.first, it.second)
        })
        assertTrue(CalendarUtils.getDayRange(2024, 13).isEmpty())
        // 2025: Mother's Day is May 11, Father's Day June 15; fixed dates come first
        val festivals = listOf(10 to 1, 12 to 25, 4 to 4, 5 to 11, 6 to 15, 5 to 12, 5 to 5).map { CalendarUtils.getFestival(2025, it.first, it.second) }
        assertEquals(listOf("国庆节", "圣诞节", "清明节", "母亲节", "父亲节", "护士节", ""), festivals)
    }

    @Test
    fun checkDueByStoredTimes() {
        val now = System.currentTimeMillis()
        val prefs = Kue.kue.sp
        assertTrue(CheckDue.isMainCleanDue())
        // QQ clean counts as due 11 minutes after its stored time while a WeChat scan 20 minutes
        // after is not, so the two use different intervals.
        prefs.edit().putLong("time_main_clean", now).putLong("time_scan_wechat", now - 20 * minuteMs)
            .putLong("time_qq_clean", now - 11 * minuteMs).putLong("time_picture_clean", now).commit()
        assertFalse(CheckDue.isMainCleanDue())
        assertFalse(CheckDue.isWechatScanDue())
        assertTrue(CheckDue.isQqCleanDue())
        assertTrue(CheckDue.isPictureCleanDue())
        // Picture clean stays due despite a fresh time until num_picture_clean is 1.
        prefs.edit().putInt("num_picture_clean", 1).commit()
        assertFalse(CheckDue.isPictureCleanDue())

        // getTodayDate has no zero padding, e.g. 2024/5/1, and isFirstVirusDateNotToday compares
        // the stored string with that form.
        val today = Calendar.getInstance().run { "${get(Calendar.YEAR)}/${get(Calendar.MONTH) + 1}/${get(Calendar.DAY_OF_MONTH)}" }
        assertEquals(today, CheckDue.getTodayDate())
        assertTrue(CheckDue.isFirstVirusDateNotToday())
        prefs.edit().putString("today_first_virus_date", today).commit()
        assertFalse(CheckDue.isFirstVirusDateNotToday())
    }
}
