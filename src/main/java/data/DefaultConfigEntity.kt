/*
 * Data holder pairing a KaiPingEntity with a Long value named laji.
 */
package data

data class DefaultConfigEntity(
    val kaiping: KaiPingEntity,
    val laji:    Long,
)
