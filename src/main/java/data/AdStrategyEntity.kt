/*
 * Immutable pairing of a list of Strategy entries with a version string.
 */
package data

data class AdStrategyEntity(
    val strategy: List<Strategy>,
    val ver: String
)
