/*
 * Sets up process-wide behaviour at startup. attachBaseContext records the application and
 * installs MultiDex. onCreate then runs the shared initializer, gives WebView its own data
 * directory in secondary processes, and installs crash handling before ARouter. The crash handling
 * pairs a runnable that re-enters the main looper whenever a message throws with a default handler
 * that ignores uncaught exceptions from any thread.
 */
package com.lib.common

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.text.TextUtils
import android.webkit.WebView
import androidx.multidex.MultiDex
import com.alibaba.android.arouter.launcher.ARouter
import com.lib.common.util.AppInitializer
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

open class BaseApplication : Application() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        app = this
        MultiDex.install(base)
    }

    private fun setUpExceptionHandling() {
        Handler(Looper.getMainLooper()).post(LooperLoopRunner.instance)
        Thread.setDefaultUncaughtExceptionHandler(SilentExceptionHandler.instance)
    }

    protected fun getProcessName(pid: Int): String? {
        var bufferedReader: BufferedReader? = null
        try {
            // cmdline holds the name padded with NUL characters; trimming everything at or below
            // space strips them. An empty read or any failure yields null.
            bufferedReader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName = bufferedReader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                processName = processName!!.trim { it <= ' ' }
            }
            return processName
        } catch (throwable: Throwable) {
            return null
        } finally {
            try {
                bufferedReader?.close()
            } catch (exception: IOException) {
            }

        }
    }

    override fun onCreate() {
        super.onCreate()
        AppInitializer.initialize(this)
        if (Build.VERSION.SDK_INT >= 28) {
            val processName = getProcessName(Process.myPid())
            // Android 9+ requires each process that uses WebView to have its own data directory,
            // so processes whose name differs from the package get a suffix.
            if (packageName != processName && null != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
        initComponents()
    }

    private fun initComponents() {
        setUpExceptionHandling()
        ARouter.init(app)
    }


    private class SilentExceptionHandler : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(t: Thread, e: Throwable) {}

        companion object {
            val instance = SilentExceptionHandler()
        }
    }

    // Keeps the main looper running after an exception escapes a message.
    private class LooperLoopRunner : Runnable {

        override fun run() {
            while (true) {
                try {
                    // Because this runs inside a main-thread message, this nested loop takes over
                    // dispatching; a throwing message lands in the catch and the loop restarts.
                    Looper.loop()
                } catch (throwable: Throwable) {
                }

            }
        }

        companion object {
            val instance = LooperLoopRunner()
        }
    }

    companion object {
        private val appRef = Weak<Application>()

        /**
         * Assigned in attachBaseContext, so it is already set when onCreate and ARouter.init read
         * it.
         */
        var app: Application by appRef
    }
}
