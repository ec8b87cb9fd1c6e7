/*
 * Throttles repeated actions: a call passes only when a second has passed since the previous call.
 */
package utils

object ClickThrottle {

    /**
     * 点击间隔时间 常量
     */
    private const val intervalMillis = 1000

    /**
     * 记录最后一次进入 的时间
     */
    private var lastTimeMillis = 0L


    /**
     * 进入间隔小于[intervalMillis]失败，返回false
     */
    fun isIntervalElapsed(): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        // The time is stored even on rejection, so steady tapping keeps failing.
        return (currentTimeMillis - lastTimeMillis >= intervalMillis).also {
            lastTimeMillis = currentTimeMillis
        }
    }
}
