/*
 * Answers, from values kept in the app's preferences, whether each feature is due to run again.
 * Most checks subtract a stored millisecond timestamp from the current time and compare the gap
 * with a ten- or thirty-minute window. A few also treat a stored count of zero as due, and two
 * compare a stored date string with today's. A missing key reads as 0 or an empty string, so each
 * check is due until its value is stored.
 */
package utils

import com.lib.common.Kue
import configs.getPreferences
import java.util.Calendar

class CheckDue {
    companion object {

        /**
         * 1000 × 30 × 60 = 1,800,000 ms; the Long literal keeps the product in Long arithmetic.
         */
        const val THIRTY_MINUTES_MILLIS: Long = 1000L * 30 * 60

        const val TEN_MINUTES_MILLIS: Long = 1000L * 10 * 60

        /**
         * The comparison is strict. With time_main_clean at 1,000,000 and now at 1,600,000, the
         * gap equals 600,000, so it is not yet due; one millisecond later it is. A clock set back
         * below the stored time gives a negative gap, which is never due.
         */
        fun isMainCleanDue(): Boolean {
            return System.currentTimeMillis() - getPreferences(Kue.kue).getLong("time_main_clean", 0) > TEN_MINUTES_MILLIS
        }

        fun isWechatScanDue(): Boolean {
            return System.currentTimeMillis() - getPreferences(Kue.kue).getLong("time_scan_wechat", 0) > THIRTY_MINUTES_MILLIS
        }

        fun isQqScanDue(): Boolean {
            return System.currentTimeMillis() - getPreferences(Kue.kue).getLong("time_scan_qq", 0) > THIRTY_MINUTES_MILLIS
        }

        /**
         * The default empty string never equals the date built by getTodayDate, so with nothing
         * stored this returns true.
         */
        fun isFirstVirusDateNotToday(): Boolean {
            val lastVirusCheckTime: String? = getPreferences(Kue.kue).getString("today_first_virus_date", "")
            return getTodayDate() != lastVirusCheckTime
        }

        /**
         * Calendar months are zero-based, hence the + 1. No part is zero-padded, so a stored date
         * only matches if it uses the same unpadded year/month/day form.
         */
        fun getTodayDate(): String {
            val instance = Calendar.getInstance()
            return instance.get(Calendar.YEAR).toString() + "/" + (instance.get(Calendar.MONTH) + 1) + "/" + instance.get(Calendar.DAY_OF_MONTH)
        }

        fun isFirstCleanDateNotToday(): Boolean {
            val lastCleanCheckTime: String? = getPreferences(Kue.kue).getString("today_first_clean", "")
            return getTodayDate() != lastCleanCheckTime
        }

        fun isWechatCleanDue(): Boolean {
            return System.currentTimeMillis() - getPreferences(Kue.kue).getLong("time_wechat_clean", 0) > TEN_MINUTES_MILLIS
        }

        fun isQqCleanDue(): Boolean {
            return System.currentTimeMillis() - getPreferences(Kue.kue).getLong("time_qq_clean", 0) > TEN_MINUTES_MILLIS
        }

        fun isUninstallCleanDue(): Boolean {
            return System.currentTimeMillis() - getPreferences(Kue.kue).getLong("time_uninstall_clean", 0) > TEN_MINUTES_MILLIS
        }

        fun isVideoCleanDue(): Boolean {
            return System.currentTimeMillis() - getPreferences(Kue.kue).getLong("time_video_clean", 0) > TEN_MINUTES_MILLIS
        }

        /**
         * A stored count of zero makes this due at once, whatever the timestamp says; the time
         * window only decides once the count is non-zero.
         */
        fun isPictureCleanDue(): Boolean {
            return getPreferences(Kue.kue).getInt("num_picture_clean", 0) == 0 || System.currentTimeMillis() - getPreferences(Kue.kue).getLong("time_picture_clean", 0) > TEN_MINUTES_MILLIS
        }

        fun getTodayCleanAddupSize(): Long {
            return getPreferences(Kue.kue).getLong("today_clean_addup_size", 0)
        }

        fun isVirusKillDue(): Boolean {
            return getPreferences(Kue.kue).getInt("num_kill_virus", 0) == 0 || System.currentTimeMillis() - getPreferences(Kue.kue).getLong("time_kill_virus", 0) > TEN_MINUTES_MILLIS
        }

        fun isSoftManagerDue(): Boolean {
            return System.currentTimeMillis() - getPreferences(Kue.kue).getLong("time_soft_manager", 0) > TEN_MINUTES_MILLIS
        }

        fun isWifiSafeCheckDue(): Boolean {
            return System.currentTimeMillis() - getPreferences(Kue.kue).getLong("time_safe_wifi_safe", 0) > TEN_MINUTES_MILLIS
        }

        fun isSoftCheckDue(): Boolean {
            return System.currentTimeMillis() - getPreferences(Kue.kue).getLong("time_safe_soft_check", 0) > TEN_MINUTES_MILLIS
        }

        fun isPayEnvironmentCheckDue(): Boolean {
            return System.currentTimeMillis() - getPreferences(Kue.kue).getLong("time_safe_pay_environment", 0) > TEN_MINUTES_MILLIS
        }

        fun isAccountCheckDue(): Boolean {
            return System.currentTimeMillis() - getPreferences(Kue.kue).getLong("time_safe_account_check", 0) > TEN_MINUTES_MILLIS
        }

        fun isBatteryDoctorDue(): Boolean {
            return System.currentTimeMillis() - getPreferences(Kue.kue).getLong("time_safe_battery_doctor", 0) > TEN_MINUTES_MILLIS
        }

        fun isNetSpeedDue(): Boolean {
            return getPreferences(Kue.kue).getInt("num_net_speed", 0) == 0 || System.currentTimeMillis() - getPreferences(Kue.kue).getLong("time_net_speed", 0) > TEN_MINUTES_MILLIS
        }

        fun isPhoneAddSpeedDue(): Boolean {
            return getPreferences(Kue.kue).getInt("num_phone_add_speed", 0) == 0 || System.currentTimeMillis() - getPreferences(Kue.kue).getLong("time_phone_add_speed", 0) > TEN_MINUTES_MILLIS
        }
    }
}
