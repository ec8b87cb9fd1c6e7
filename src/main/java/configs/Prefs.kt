package configs

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.lib.common.BaseApplication
import com.lib.common.Kue

/**
 * The app's one preference file. Every accessor below returns it, so a key written through one
 * (ring_open, device_list, ...) is read through any other.
 */
internal fun prefs(context: Context = BaseApplication.app): SharedPreferences =
    PreferenceManager.getDefaultSharedPreferences(context)

fun getPrefs(kue: Kue) = prefs()

/**
 * Without this name, Kue.getPrefs() and getPrefs(kue: Kue) would both compile to a static
 * getPrefs(Kue) in this file's class and clash.
 */
@JvmName("kuePrefs")
fun Kue.getPrefs() = prefs()

val Kue.sp: SharedPreferences get() = prefs()

fun Kue.sharedPrefs() = prefs()

fun getSharedPrefs(kue: Kue) = prefs()

fun getPreferences(kue: Kue) = prefs()

fun myKueConfigs(kue: Kue) = prefs()
