/*
 * tick sends one speed message, then reposts itself after period until stop removes it. The
 * setters return this for chaining. initialDelay counts only if it is set before start. period is
 * read again at each repost. The first reading covers the time since the counter was made.
 */
package com.zennora.king.traffic

import android.app.Activity
import android.os.Handler

/**
 * 简述: 定时测速，每个周期把 [TrafficCounter] 测得的网速（KB/s，整数字符串）作为
 * Message(what = [MSG_SPEED], obj) 发给 handler；计时在 handler 的线程上运行。
 */
class TrafficTimer(activity: Activity?, private val counter: TrafficCounter, private val handler: Handler) {

    private var initialDelay = 0L
    private var period = 1000L

    private val tick = object : Runnable {
        override fun run() {
            handler.sendMessage(handler.obtainMessage(MSG_SPEED, counter.speed().toString()))
            handler.postDelayed(this, period)
        }
    }

    fun setInitialDelay(delay: Long) = apply { initialDelay = delay }

    fun setPeriod(period: Long) = apply { this.period = period }

    fun start() {
        handler.postDelayed(tick, initialDelay)
    }

    /**
     * Removes only the pending tick. Messages already sent stay in the handler's queue.
     */
    fun stop() {
        handler.removeCallbacks(tick)
    }

    companion object {
        const val MSG_SPEED = 101010
    }
}
