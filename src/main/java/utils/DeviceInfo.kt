/*
 * Reads device hardware, storage, network, telephony and notification state, mostly through system
 * services obtained from QlApp.instance() or from a Context passed in. Each function is
 * independent and returns a single value, with no shared state or required call order. Many assert
 * the application instance with !!, so they need the app to exist already; the screen-size readers
 * return null instead. Failures are handled one function at a time: some catch, log with Timber
 * and return an empty string or null, while others let the exception reach the caller.
 */
package utils

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager
import app.QlApp
import com.lib.common.BaseActivity
import java.io.File
import java.util.Locale
import java.util.UUID
import timber.log.Timber

fun getHardware(): String = Build.HARDWARE

/**
 * Trims leading and trailing spaces and control characters, then removes all remaining whitespace,
 * so a model of "Pixel 7 Pro" becomes "Pixel7Pro"; a null MODEL yields an empty string.
 */
fun getModel(): String = Build.MODEL?.trim { it <= ' ' }?.replace("\\s*".toRegex(), "") ?: ""

fun getBrand(): String = Build.BRAND

fun getBuildDisplay(): String = Build.DISPLAY

fun getProduct(): String = Build.PRODUCT

fun getDevice(): String = Build.DEVICE

fun getLanguage(): String = Locale.getDefault().language

fun getOsVersion(): String = Build.VERSION.RELEASE

fun getSdkVersion(): Int = Build.VERSION.SDK_INT

fun getScreenHeight(): Int? = QlApp.instance()?.resources?.displayMetrics?.heightPixels

fun getScreenWidth(): Int? = QlApp.instance()?.resources?.displayMetrics?.widthPixels

/**
 * Converts to Long before multiplying so large volumes don't overflow Int. For example, 1,000,000
 * blocks of 4096 bytes is 4,096,000,000 bytes, and dividing twice by 1024 with integer truncation
 * gives 3906 MB.
 */
fun getTotalStorageMb(): Long {
    val path: File = Environment.getExternalStorageDirectory()
    val stat = StatFs(path.path)
    val blockSize = stat.blockSize.toLong()
    val totalBlocks = stat.blockCount.toLong()
    return (totalBlocks * blockSize) / 1024 / 1024
}

/**
 * Uses the same arithmetic as getTotalStorageMb, but counts only the blocks available to the app.
 */
fun getAvailableStorageMb(): Long {
    val path: File = Environment.getExternalStorageDirectory()
    val stat = StatFs(path.path)
    val blockSize = stat.blockSize.toLong()
    val availableBlocks = stat.availableBlocks.toLong()
    return (availableBlocks * blockSize) / 1024 / 1024
}

@SuppressLint("WifiManagerLeak")
fun getMacAddress(): String {
    // Any exception, including a NullPointerException from either !! assertion, is logged and
    // turned into an empty string.
    return try {
        val wm = QlApp.instance()!!.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wm.connectionInfo!!.macAddress
    } catch (e: Exception) {
        Timber.e(e)
        ""
    }
}

@SuppressLint("WifiManagerLeak")
fun getIpAddress(): String? {
    return try {
        val wifiManager =
            QlApp.instance()!!.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        formatIpAddress(wifiInfo.ipAddress)
    } catch (ex: Exception) {
        Timber.tag("IP Address").e(ex)
        null
    }
}

/**
 * Reads the int low byte first, so the lowest byte becomes the first octet; 0x0100A8C0 formats as
 * 192.168.0.1.
 */
fun formatIpAddress(i: Int): String =
    "${i and 0xff}.${i shr 8 and 0xff}.${i shr 16 and 0xff}.${i shr 24 and 0xff}"

/**
 * Appends to "35" the last decimal digit of the length of several Build fields; a BOARD of length
 * 12, for example, contributes the digit 2. The hash of this string becomes the UUID's high 64
 * bits. Both hashes are Int values widened to Long, so each half is sign-extended.
 */
fun getDeviceId(): String {
    var deviceDigits = "35" +
            Build.BOARD.length % 10 + Build.BRAND.length % 10 +
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Build.SUPPORTED_ABIS[0].length % 10
            } else {
                @Suppress("DEPRECATION")
                Build.CPU_ABI.length % 10
            }) +
            Build.DEVICE.length % 10 + Build.MANUFACTURER.length % 10 +
            Build.MODEL.length % 10 + Build.PRODUCT.length % 10
    return try {
        // Reads SERIAL by reflection as a static field, which is why the receiver is null. If that
        // read throws, the catch keeps the same high half and substitutes a constant low half.
        val serial = Build::class.java.getField("SERIAL")[null].toString()
        UUID(deviceDigits.hashCode().toLong(), serial.hashCode().toLong()).toString()
    } catch (e: Exception) {
        // fixed fallback value when the serial field cannot be read
        UUID(deviceDigits.hashCode().toLong(), -1038373421L).toString()
    }
}

@SuppressLint("HardwareIds", "MissingPermission")
fun getSerial(): String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    @Suppress("DEPRECATION")
    Build.getSerial()
} else {
    Build.SERIAL
}

fun hasSimCard(): Boolean {
    val telMgr =
        QlApp.instance()!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    // Only SIM_STATE_READY counts as true; absent, locked or unknown states return false.
    return telMgr.simState == TelephonyManager.SIM_STATE_READY
}

fun getSimOperatorIfReady(ctx: Context): String {
    val telMgr = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    return if (telMgr.simState == TelephonyManager.SIM_STATE_READY) {
        telMgr.simOperator
    } else {
        ""
    }
}

/**
 * Maps a fixed set of SIM operator codes to display names. Any other non-null code is returned
 * unchanged, and a null code gives an empty string.
 */
fun getCarrierName(): String {
    val telMgr =
        QlApp.instance()!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    val mcc = telMgr.simOperator
    fun determine(telMgr: TelephonyManager?): String {
        if (mcc != null) {
            when (mcc) {
                "46000", "46002", "46007", "46020" -> {
                    return "中国移动"
                }
                "46001", "46006", "46009" -> {
                    return "中国联通"
                }
                "46003", "46005", "46011" -> {
                    return "中国电信"
                }
                else -> {
                    return mcc
                }
            }
        }
        return ""
    }
    return determine(telMgr)
}

@SuppressLint("MissingPermission")
fun getSimSerialNumber(ctx: Context): String {
    val telephonyManager = ctx.getSystemService(
        Context.TELEPHONY_SERVICE
    ) as TelephonyManager

    return telephonyManager.simSerialNumber
}

fun getPhoneType(): Int {
    val telephonyManager = QlApp.instance()!!.getSystemService(
        Context.TELEPHONY_SERVICE
    ) as TelephonyManager

    return telephonyManager.phoneType
}

/**
 * Returns true for any radio type except PHONE_TYPE_NONE. Only Error subclasses are caught, so an
 * Exception such as the NullPointerException from a missing app instance propagates to the caller.
 */
fun isPhoneDevice(): Boolean = try {
    val telMgr =
        QlApp.instance()!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    telMgr.phoneType != TelephonyManager.PHONE_TYPE_NONE
} catch (e: Error) {
    false
}

fun getNetworkOperatorName(ctx: Context): String {
    val telephonyManager = ctx.getSystemService(
        Context.TELEPHONY_SERVICE
    ) as TelephonyManager

    return telephonyManager.networkOperatorName.lowercase(Locale.getDefault())
}

fun getSimOperatorName(): String {
    val telephonyManager =
        QlApp.instance()!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    return telephonyManager.simOperatorName
}

@SuppressLint("WifiManagerLeak")
fun getWifiSsid(): String {
    val wifiManager =
        QlApp.instance()!!.getSystemService(Context.WIFI_SERVICE) as WifiManager
    val wifiInfo: WifiInfo = wifiManager.connectionInfo
    // Returns the SSID only after the supplicant reports COMPLETED association; in every other
    // state it returns an empty string.
    return if (wifiInfo.supplicantState == SupplicantState.COMPLETED) wifiInfo.ssid else ""
}

fun isNetworkAvailable(): Boolean {
    val connectivityManager =
        QlApp.instance()!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // When there is no active network the info is null, and the elvis operator turns that into
    // false.
    return connectivityManager.activeNetworkInfo?.isAvailable ?: false
}

/**
 * Depends on BaseActivity.activity having been set, and the returned value may be null.
 */
fun getAndroidId(): String? = Settings.Secure.getString(
        BaseActivity.activity.applicationContext.contentResolver,
        Settings.Secure.ANDROID_ID
    )

/**
 * On API 21 and later this returns the platform's list. Older versions return the primary ABI,
 * plus the secondary one when it is non-empty.
 */
fun getAbis(): Array<String> =
    if (Build.VERSION.SDK_INT >= 21) Build.SUPPORTED_ABIS
    else if (Build.CPU_ABI2.isNotEmpty()) arrayOf(Build.CPU_ABI, Build.CPU_ABI2)
    else arrayOf(Build.CPU_ABI)

fun getSupportedAbis(): String = Build.SUPPORTED_ABIS.joinToString(",")

/**
 * Reports root when a file named su exists in any of the listed directories. The loop checks every
 * path even after a match, and only tests whether the file exists.
 */
fun isRooted(): Boolean {
    var isRoot = false
    val paths = arrayOf(
        "/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
        "/system/bin/failsafe/", "/data/local/xbin/",
        "/data/local/bin/", "/data/local/"
    )
    for (path in paths) {
        if (File(path + "su").exists()) {
            isRoot = true
        }
    }
    return isRoot
}

/**
 * Starts from the app-ops check for posting notifications. From API 24, a disabled app-level
 * switch forces false. From API 26, the "stepChannelId" channel, if it exists, must not have
 * IMPORTANCE_NONE. A missing channel or an older API keeps the app-ops result, and without an app
 * instance the result is false.
 */
fun isNotificationEnabled(): Boolean {
    var pass = false
    if (QlApp.instance() != null) {
        var systemNotificationEnabled =
            AppOpsUtils.isPostNotificationOpAllowed(
                QlApp.instance()!!
            )

        val notificationManager = QlApp.instance()?.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        if (systemNotificationEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!notificationManager.areNotificationsEnabled()) {
                pass = false
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationManager.getNotificationChannel(
                        "stepChannelId"
                    ) != null
                ) {
                    val channel = notificationManager.getNotificationChannel(
                        "stepChannelId"
                    )
                    pass = channel.importance != NotificationManager.IMPORTANCE_NONE
                } else {
                    pass = systemNotificationEnabled
                }
            } else {
                pass = systemNotificationEnabled
            }
        } else {
            pass = systemNotificationEnabled
        }
    }
    return pass
}

/**
 * Lets callers write DeviceInfo.isNetworkAvailable() for the top-level function above.
 */
object DeviceInfo {
    fun isNetworkAvailable(): Boolean = utils.isNetworkAvailable()
}
