package com.lib.common.util

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.preference.PreferenceManager
import android.provider.Settings
import kotlin.reflect.KClass

/**
 * 扩展函数：获取指定key的布尔类型偏好设置
 * 这个函数从SharedPreferences中获取并返回指定key对应的布尔值
 * 如果该key不存在，则返回默认值false
 *
 * @param key 偏好设置项的key
 * @return 该key对应的布尔值，如果不存在则为false
 */
fun Context.getBooleanPreference(key: String): Boolean {
    // Reads the app's default preference file; a missing key gives false.
    return PreferenceManager.getDefaultSharedPreferences(this)
            .getBoolean(key, false)
}


/**
 * 判断应用是否允许绘制悬浮窗口的扩展函数
 * Android 6.0（API 23）以下默认允许，以上版本通过系统设置判断
 */
fun Context.canDrawOverlays(): Boolean {
    // Below API 23 the overlay permission is granted at install, so it is treated as always
    // allowed.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)
}

/**
 * 获取系统服务的扩展函数
 *
 * @param name 服务的名称
 * @return 返回泛型类型的系统服务实例
 */
inline fun <reified T> Context.getSystemManager(name: String): T {
    // 通过名称获取系统服务，并使用类型转换将其转换为指定类型 T
    return getSystemService(name) as T
}

/**
 * 启动前台服务的扩展函数，根据Android版本选择不同的启动方式
 *
 * @param cls Service的Kotlin类型引用
 */
fun Context.startForegroundServiceCompat(cls: KClass<out Service>) {
    // 根据Android版本判断使用哪种方式启动服务
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // 在Android O及以上版本启动前台服务
        startForegroundService(Intent(this, cls.java))
    } else {
        // 在低于Android O的版本启动普通服务
        startServiceByClass(cls)
    }
}

/**
 * 通过Service的Kotlin类型引用启动服务
 *
 * @param service Service的Kotlin类型引用
 */
fun Context.startServiceByClass(service: KClass<out Service>) {
    // 使用给定的Service Kotlin类型引用创建Intent，并启动该服务
    startService(Intent(this, service.java))
}
