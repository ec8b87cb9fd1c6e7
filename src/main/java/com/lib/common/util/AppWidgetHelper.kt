/*
 * Checks whether the home screen holds any instance of the app's widget provider, and asks the
 * launcher to pin one. Both methods build the provider's component name the same way, from the
 * package name plus a fixed suffix. The two methods stay consistent only while that suffix matches
 * in both.
 */
package com.lib.common.util

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * 桌面小组件帮助类，用于检查桌面是否存在本应用的组件
 */
object AppWidgetHelper {
    /**
     * Returns true only when the provider has at least one widget id. A null context, a missing
     * AppWidgetManager service or a null id array all give false. A passed-in manager is used as
     * is; otherwise one is fetched from the context.
     */
    fun hasWidgetProvider(
            context: Context?,
            appWidgetManager: AppWidgetManager? = null
    ): Boolean {
        if (context?.packageName?.let { it + ".component.WidgetProvider" }?.let {
                    if (appWidgetManager != null) {
                        appWidgetManager
                                .getAppWidgetIds(ComponentName(context.packageName, it))
                                ?.isNotEmpty()
                                ?: false
                    } else {
                        ContextCompat.getSystemService(context, AppWidgetManager::class.java)
                                ?.getAppWidgetIds(ComponentName(context.packageName, it))
                                ?.isNotEmpty()
                                ?: false
                    }
                }
                ?: false
        ) {
            return true
        }

        return false
    }

    /**
     * 请求将小组件固定到桌面（仅支持 Android 8.0+）
     */
    fun requestPinWidget(context: Context): Boolean {
        try {
            // Pin requests exist only from API 26, so older versions fall through to false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val appWidgetManager = context.getSystemService(AppWidgetManager::class.java)
                val provider = ComponentName(context.packageName, context.packageName + ".component.WidgetProvider")

                // 检查设备是否支持固定小组件
                if (appWidgetManager.isRequestPinAppWidgetSupported) {
                    // The result says whether the launcher accepted the request, not whether the
                    // user pinned the widget. With a null callback, the app gets no notice of the
                    // outcome.
                    return appWidgetManager.requestPinAppWidget(provider, null, null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
