package com.zennora.king.traffic

import android.net.TrafficStats
import android.os.SystemClock

/**
 * 简述: 统计设备收到的流量，算出两次读数之间的下载网速
 */
class TrafficCounter {

    /**
     * Taken at construction, so the first speed() measures from when the counter was made.
     */
    private var lastBytes = TrafficStats.getTotalRxBytes()
    private var lastTime = SystemClock.elapsedRealtime()

    /**
     * KB/s received since the last call (or since this counter was made); 0 where TrafficStats is
     * unsupported or no time has passed.
     */
    fun speed(): Long {
        val bytes = TrafficStats.getTotalRxBytes()
        val time = SystemClock.elapsedRealtime()
        // TrafficStats returns a negative value when unsupported. Multiplying before dividing
        // keeps integer precision: 2,048,000 bytes over 2000 ms gives 2048000 * 1000 / 1024 / 2000
        // = 1000 KB/s. A falling byte count gives 0, not a negative speed.
        val speed = if (bytes < 0 || lastBytes < 0 || time <= lastTime) 0L
        else (bytes - lastBytes).coerceAtLeast(0L) * 1000 / 1024 / (time - lastTime)
        // The readings move on even when 0 is returned, so each call measures only since the
        // previous one.
        lastBytes = bytes
        lastTime = time
        return speed
    }
}
