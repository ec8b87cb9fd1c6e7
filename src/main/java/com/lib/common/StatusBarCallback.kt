/*
 * Declares an enabled check, a nullable settings Intent, and a reset.
 */
package com.lib.common

import android.content.Intent

interface StatusBarCallback {
    fun isEnabled(): Boolean
    fun getSettingsIntent(): Intent?
    fun reset()
}
