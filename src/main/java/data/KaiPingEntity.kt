/*
 * Wraps one required KaiPingDelayEntity as its delay value.
 */
package data

data class KaiPingEntity(
    val delay: KaiPingDelayEntity
)
