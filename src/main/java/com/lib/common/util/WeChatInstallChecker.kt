/*
 * Reports whether a package with a fixed name is installed; a null package list gives false.
 */
package com.lib.common.util

import android.content.Context

object WeChatInstallChecker {

    fun isWeChatInstalled(context: Context): Boolean {
        val packages = context.packageManager.getInstalledPackages(0)
        return packages?.any { it.packageName == "com.tencent.mm" } ?: false
    }
}
