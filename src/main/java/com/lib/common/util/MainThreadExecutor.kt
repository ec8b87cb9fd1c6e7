/*
 * Posts each submitted task to a Handler on the main looper so it runs on the main thread;
 * clearCallbacks drops tasks still queued there.
 */
package com.lib.common.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

class MainThreadExecutor : Executor {
    private val handler = Handler(Looper.getMainLooper())

    override fun execute(r: Runnable) {
        handler.post(r)
    }

    fun clearCallbacks() {
        handler.removeCallbacksAndMessages(null)
    }
}
