package utils

import java.util.Calendar

/**
 * Day info for CalendarUtils.getWeekDays: index 0 is the date as given ("2024-5-15"), index 1 its
 * weekday character, 日 for Sunday through 六 for Saturday. No lunar conversion is done here.
 */
object LunarCalendar {
    private val weekDays = arrayOf("日", "一", "二", "三", "四", "五", "六")

    /**
     * The month is 1-based, as in CalendarUtils.getFestival.
     */
    fun getLunarInfo(year: Int, month: Int, day: Int): Array<String> {
        val calendar = Calendar.getInstance()
        // Calendar months are 0-based: 2024, 5, 15 sets May 15.
        calendar.set(year, month - 1, day)
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes weekDays.
        return arrayOf("$year-$month-$day", weekDays[calendar[Calendar.DAY_OF_WEEK] - 1])
    }
}
