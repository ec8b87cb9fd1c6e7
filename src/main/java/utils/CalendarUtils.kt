/*
 * Builds the string lists for date and time pickers and looks up a Chinese festival name for a
 * given date. Months are 1-based everywhere except getFirstWeekday, which takes Calendar's 0-based
 * month; nthWeekdayDay bridges the two by subtracting 1. getFestival checks a fixed month-day
 * table first and only falls through to the date rules for April, May and June when no entry
 * matched.
 */
package utils

import android.text.TextUtils
import java.util.Calendar
import kotlin.math.pow

class CalendarUtils {
    companion object {

        /**
         * Returns the "清明节" label only when monthDay is between 4 and 6 and equals the truncated
         * formula result; otherwise it returns an empty string. monthDay is the day of the month,
         * and the caller supplies the month. Example for 2024: 24 * 0.2422 + 4.81 = 10.6228, minus
         * the integer 24 / 4 = 6, gives 4.6228, which truncates to 4, so only day 4 matches. Years
         * up to 1999 use base 1900 and 5.59 instead.
         */
        fun getSolarTerm(year: Int, monthDay: Int): String {
            val solarTerms =
                arrayOf(
                    "清明节",
                )

            var solarTerm = ""
            if (monthDay in 4..6) {
                solarTerm = if (year <= 1999) {
                    ((year - 1900) * 0.2422 + 5.59 - ((year - 1900) / 4).toInt()).toInt().let {
                        when (it) {
                            monthDay -> {
                                solarTerms[0]
                            }
                            else -> {
                                ""
                            }
                        }
                    }

                } else {
                    ((year - 2000) * 0.2422 + 4.81 - ((year - 2000) / 4).toInt()).toInt().let {
                        when (it) {
                            monthDay -> {
                                solarTerms[0]
                            }
                            else -> {
                                ""
                            }
                        }
                    }
                }
            }

            return solarTerm
        }

        //获取年份范围
        fun getYearRange(startYear: Int, endYear: Int): ArrayList<String> {
            val arrayList = ArrayList<String>()
            // The range is inclusive and gives one unpadded string per year. A start greater than
            // the end yields an empty list.
            for (i in startYear..endYear) {
                arrayList.add(i.toString())
            }
            return arrayList
        }

        //获取月份范围
        fun getMonthRange(startMonth: Int, endMonth: Int): ArrayList<String> {
            val arrayList = ArrayList<String>()
            // Same rule as getYearRange: inclusive and unpadded, so 1..12 gives "1" to "12".
            for (i in startMonth..endMonth) {
                arrayList.add(i.toString())
            }
            return arrayList
        }

        /**
         * month is Calendar's 0-based month. calendar[year, month] = 1 calls Calendar.set(year,
         * month, 1) and keeps the current time of day. Subtracting 1 from DAY_OF_WEEK maps Sunday
         * to 0 through Saturday to 6.
         */
        fun getFirstWeekday(year: Int, month: Int): Int {
            val calendar = Calendar.getInstance()
            calendar[year, month] = 1
            return calendar[Calendar.DAY_OF_WEEK] - 1
        }

        /**
         * Returns the day of the (n+1)-th Sunday of a 1-based month. 8 minus the first weekday,
         * with Sunday counted as 7, gives the first Sunday, and each n adds 7. Example for May
         * 2024: the 1st is a Wednesday (3), so n = 0 gives 7 - 3 + 1 = 5 and n = 1 gives 12.
         */
        private fun nthWeekdayDay(year: Int, month: Int, n: Int): Int {
            val firstWeekday = getFirstWeekday(year, month - 1)
            return 7 - (if (firstWeekday == 0) 7 else firstWeekday) + 1 + 7 * n
        }

        //获取日子范围
        fun getDayRange(year: Int, month: Int): ArrayList<String> {
            val arrayList = ArrayList<String>()

            // getDaysInMonth returns -1 for a month outside 1..12, which makes 1..maxDay an empty
            // range and the list empty.
            var maxDay = getDaysInMonth(year, month)

            for (i in 1..maxDay) {
                var v = i.toString();
                arrayList.add(v)
            }
            return arrayList
        }

        /**
         * Month is 1-based. A year not divisible by 4, or divisible by 100, is a leap year only if
         * it is divisible by 400; any other year divisible by 4 is a leap year. So 1900 gives 28,
         * 2000 and 2024 give 29, and 2023 gives 28. Any other month value returns -1.
         */
        fun getDaysInMonth(year: Int, month: Int): Int {
            var isLeapYear = false
            when (month) {
                1, 3, 5, 7, 8, 10, 12 -> {
                    return 31
                }
                2 -> {
                    isLeapYear = if (year % 4 != 0 || year % 100 == 0) {
                        year % 400 == 0
                    } else {
                        true
                    }
                    return if (isLeapYear) 29 else 28
                }
                4, 6, 9, 11 -> {
                    return 30
                }
                else -> {
                    return -1
                }

            }
        }

        /**
         * Builds Sunday-first labels and replaces the one equal to "周" plus element 1 of
         * LunarCalendar.getLunarInfo's result with "今天". The break means only the first match is
         * replaced, and with no match the seven labels come back unchanged.
         */
        fun getWeekDays(year: Int, month: Int, day: Int): ArrayList<String> {
            val currWeek =
                "周" + LunarCalendar.getLunarInfo(year, month, day).get(1)
            val weeks = ArrayList<String>()
            weeks.add("周日")
            weeks.add("周一")
            weeks.add("周二")
            weeks.add("周三")
            weeks.add("周四")
            weeks.add("周五")
            weeks.add("周六")

            for ((index, week) in weeks.withIndex()) {
                if (week == currWeek) {
                    weeks[index] = "今天"
                    break;
                }
            }
            return weeks
        }

        fun getHours(): ArrayList<String> {
            val arrayList = ArrayList<String>()
            // Single digits are zero-padded so every entry has two characters, "00" to "23".
            for (i in 0..23) {
                var v = i.toString();
                if (i < 10) {
                    v = "0$i"
                }
                arrayList.add(v)
            }
            return arrayList
        }

        //获取分钟范围
        fun getMinutes(): ArrayList<String> {
            val arrayList = ArrayList<String>()
            // Same padding as getHours, giving "00" to "59".
            for (i in 0..59) {
                var v = i.toString();
                if (i < 10) {
                    v = "0$i"
                }
                arrayList.add(v)
            }
            return arrayList
        }

        /**
         * month is 1-based. Returns the first match among the fixed-date table, the April check
         * and the May and June Sunday rules, or an empty string if none match.
         */
        fun getFestival(year: Int, month: Int, day: Int): String {
            // Days of 10 and up take two digits, so the month is shifted past them: 3/8 gives 3 *
            // 10 + 8 = 38, and 3/12 gives 3 * 100 + 12 = 312.
            var dayDigits = 1.0
            if (day >= 10) {
                dayDigits = 2.0
            }
            // month and day joined as digits, e.g. 10/1 -> 101, 12/25 -> 1225
            val dateKey = (month * 10.0.pow(dayDigits) + day).toInt()
            var festivalName = when (dateKey) {
                11 -> "元旦"
                38 -> "妇女节"
                41 -> "愚人节"
                51 -> "劳动节"
                54 -> "青年节"
                61 -> "儿童节"
                71 -> "建党节"
                81 -> "建军节"
                101 -> "国庆节"
                214 -> "情人节"
                312 -> "植树节"
                512 -> "护士节"
                910 -> "教师节"
                1111 -> "光棍节"
                1224 -> "平安夜"
                1225 -> "圣诞节"
                else -> {
                    ""
                }
            }
            if (!TextUtils.isEmpty(festivalName)){
                return festivalName
            }
            // Reached only when no fixed-date entry matched. April passes the day to getSolarTerm.
            // May matches the second Sunday (n = 1), for example 12 May 2024, and June matches the
            // third Sunday (n = 2).
            if (month == 4) {
                festivalName = getSolarTerm(year, day)
            } else if (month == 5) {
                if (day == nthWeekdayDay(year,month,1)) {
                    festivalName = "母亲节"
                }
            } else if (month == 6) {
                if (day == nthWeekdayDay(year,month,2)) {
                    festivalName = "父亲节"
                }
            }
            return festivalName
        }
    }
}
