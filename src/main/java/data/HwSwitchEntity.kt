/*
 * Holds a switch record: a mutable qid plus four read-only integer values.
 */
package data

data class HwSwitchEntity(
    var qid: String,
    val state: Int,
    val b: Int,
    val l: Int,
    val x: Int
)
