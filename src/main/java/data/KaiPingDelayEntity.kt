/*
 * Holds a delay setting that defaults to time 6 and active "1".
 */
package data

data class KaiPingDelayEntity(
    val time: Int = 6,
    val active: String = "1"
)
