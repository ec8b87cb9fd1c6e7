/*
 * Formats millisecond timestamps as Chinese-style date strings, labels them as today, yesterday or
 * a plain date, and sorts their age into four levels. Day comparisons use the default time zone.
 * isSameDay compares yyyy-MM-dd strings, while isYesterday truncates both instants to midnight
 * through a Calendar.
 */
package utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Sets each listed Calendar field to zero in place. With the hour, minute, second and
     * millisecond fields, this moves the instant to the start of its day.
     */
    private static void clearFields(Calendar now, int... fields){
        for(int field : fields){
            now.set(field, 0);
        }
    }

    public static String formatChineseDate(long timestamp){
        SimpleDateFormat format = new SimpleDateFormat("yyyy年-MM月-dd日");
        return format.format(new Date(timestamp));
    }

    public static String formatHourMinute(long timestamp){
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(timestamp));
    }

    public static String formatChineseFullDate(long timestamp){
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        return format.format(new Date(timestamp));
    }

    public static String formatYearMonth(long timestamp){
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
        return format.format(new Date(timestamp));
    }

    public static String formatRelativeDay(long timestamp){
        long now = System.currentTimeMillis();
        if(isSameDay(now,timestamp)){
            return "今天";
        } else if(isYesterday(timestamp)){
            return "昨天";
        } else {
            return formatChineseDate(timestamp);
        }
    }


    private static long DAY_MILLIS = 24*60*60*1000;

    /**
     * 年龄划分
     * @param timestamp
     * @return
     */
    public static int ageLevel(long timestamp) {
        // Elapsed time picks the level: over 90 days gives 4, over 30 gives 3, and 7 to 30 days
        // inclusive gives 2. Anything shorter gives 1, including a future timestamp with a
        // negative distance. For example, 10 days ago is 864,000,000 ms and returns 2.
        long now = System.currentTimeMillis();
        long distance = now -timestamp;
        if(distance > 90*DAY_MILLIS){
            // 90天前
            return 4;
        } else if(distance > 30*DAY_MILLIS){
            // 超过30天，但是小于90天
            return 3;
        } else if(distance >= 7*DAY_MILLIS && distance<=30*DAY_MILLIS){
            return 2;
        } else {
            return 1;
        }
    }




    /**
     * 格式化字符串时间戳
     * @param timestamp
     * @return
     */
    public static String formatMillisString(String timestamp){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The string must be a decimal count of milliseconds. Anything else throws
        // NumberFormatException.
        long timeMillis = new Long(timestamp);
        return format.format(new Date(timeMillis));
    }


    public static boolean isSameDay(long targetMillis,long originMillis){
        try{
            String targetStr = formatMillisString(String.valueOf(targetMillis));
            String originStr = formatMillisString(String.valueOf(originMillis));
            if(targetStr.equals(originStr)){
                return true;
            } else {
                return false;
            }
        }catch (Throwable e){
            return false;
        }
    }

    /**
     * 是不是昨天的时间
     * @param timestamp
     * @return
     */
    public static boolean isYesterday(long timestamp){
        Calendar now = Calendar.getInstance();
        clearFields(now, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND,
                Calendar.MILLISECOND);
        // Stepping back one day from today's midnight gives yesterday's midnight. A timestamp at
        // 23:59 yesterday truncates to that same value, so the method returns true.
        now.add(Calendar.DAY_OF_MONTH, -1);
        long yesterday = now.getTimeInMillis();
        now.setTimeInMillis(timestamp);
        clearFields(now, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND,
                Calendar.MILLISECOND);
        long start = now.getTimeInMillis();
        return yesterday == start;
    }
}
