/*
 * Formats and parses dates with one SimpleDateFormat per thread. Most methods reset its pattern
 * with applyPattern before using it, so they do not depend on a pattern left by an earlier call.
 * isToday is the exception: its parse step uses the pattern that formatTime has just set. The
 * same-day and day-change checks compare yyyy-MM-dd text, and the day-change check compares
 * today's date with a string held in shared preferences.
 */
package utils

import android.annotation.SuppressLint
import com.lib.common.Kue
import configs.sp
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@SuppressLint("SimpleDateFormat")
object DateUtils {
    /**
     * SimpleDateFormat holds mutable state, so each thread gets its own instance, created lazily
     * by the getter below.
     */
    private val dateFormats = ThreadLocal<SimpleDateFormat>()
    private val dateFormat: SimpleDateFormat
        private get() {
            var sdf = dateFormats.get()
            if (sdf == null) {
                sdf = SimpleDateFormat()
                dateFormats.set(sdf)
            }
            return sdf
        }

    //格式化时间戳转string
    fun formatTime(milliSeconds: Long, pattern: String): String {
        dateFormat.applyPattern(pattern) // 日期制式
        val date = Date(milliSeconds)
        return dateFormat.format(date)
    }

    fun isToday(timeMillis: Long): Boolean {
        var isToday = false
        try {
            val format = "yyyy-MM-dd"
            val dateText = DateUtils.formatTime(timeMillis, format) //代表时间戳的年月日
            val today = Calendar.getInstance()
            val date = Date(System.currentTimeMillis())
            today.time = date
            val target = Calendar.getInstance()
            // Parsing reuses this thread's formatter, which formatTime has just set to yyyy-MM-dd,
            // so the result is midnight at the start of that day.
            val parsedDate = dateFormat.parse(dateText)
            target.time = parsedDate
            // Both the year and the day of year must match. The same calendar day one year earlier
            // gives yearDiff 1 and returns false.
            val yearDiff = today[Calendar.YEAR] - target[Calendar.YEAR]
            val dayDiff = today[Calendar.DAY_OF_YEAR] - target[Calendar.DAY_OF_YEAR] //得到与今天相差天数
            if (yearDiff == 0) {
                if (dayDiff == 0) {
                    isToday = true
                }
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return isToday
    }

    //格式化当前的时间戳转成string
    fun formatCurrentTime(pattern: String): String {
        dateFormat.applyPattern(pattern) // 日期制式
        val date = Date(System.currentTimeMillis())
        return dateFormat.format(date)
    }

    //格式化时间间距
    @SuppressLint("DefaultLocale")
    fun formatDuration(duration: Long): String {
        // Seconds are zero-padded. For example, 30000 gives "0:30", 5000 gives "0:05" and 65000
        // gives "1:05"; minutes are not capped, so one day gives "1440:00". Negative values give "0:0".
        return if (duration == 0L) {
            "0:00"
        } else if (1L <= duration && 1000L >= duration) {
            "0:01"
        } else if (1001L <= duration && 59999L >= duration) {
            "0:" + String.format("%02d", duration / 1000)
        } else if (1000 * 60 <= duration) {
            (duration / 1000 / 60).toString() + ":" + String.format("%02d", duration / 1000 % 60)
        } else {
            "0:0"
        }
    }

    //解析时间字符串为时间戳
    fun parseTime(dateString: String, pattern: String): Long {
        dateFormat.applyPattern(pattern) // 日期制式
        var time = 0L
        try {
            // If a ParseException is thrown, time stays 0, and convertDatePattern treats that
            // value as a failed parse.
            time = dateFormat.parse(dateString).time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return time
    }

    fun convertDatePattern(dateString: String, oldPattern: String, newPattern: String): String {
        val time = parseTime(dateString, oldPattern)
        // When parseTime returns 0, the input string comes back unchanged instead of being
        // reformatted.
        return if (0L != time) formatTime(time, newPattern) else dateString
    }

    //判断是否是同一天
    fun isSameDay(oldTimeStamp: Long, timeStamp: Long): Boolean {
        // Uses a separate local formatter, so the shared per-thread pattern is left as it was.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val date1 = sdf.format(Date(oldTimeStamp))
        val date2 = sdf.format(Date(timeStamp))
        // Both strings use the same fixed-width pattern, so equal text means the same local
        // calendar day.
        return date1.compareTo(date2) == 0
    }

    fun getCurrentDate(): String {
        dateFormat.applyPattern("yyyy-MM-dd")
        val date = Date(System.currentTimeMillis())
        return dateFormat.format(date)
    }

    /**
     * 格式化时间戳为 yyyy年MM月dd日 HH:mm 格式
     *
     * @param timeStamp 时间戳
     * @return 格式化后的时间
     */
    fun formatChineseDateTime(timeStamp: Long): String {
        dateFormat.applyPattern("yyyy年MM月dd日 HH:mm")
        val date = Date(timeStamp)
        return dateFormat.format(date)
    }

    fun hasDayChanged(spName: String): Boolean {
        // 获取当前日期
        val currentDate = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // 获取之前保存的日期
        val savedDate = Kue.kue.sp.getString(spName, "") ?: ""
        // A missing key gives an empty string, which never equals a formatted date, so the first
        // check reports a change. This method only reads the stored date and never writes today's
        // date back.
        return currentDate != savedDate
    }
    fun getCurrentTime(pattern:String): String {
        dateFormat.applyPattern(pattern)
        val date = Date(System.currentTimeMillis())
        return dateFormat.format(date)
    }
}
