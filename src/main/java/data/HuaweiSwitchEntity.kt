/*
 * Holds one state string; as a plain class it compares by reference.
 */
package data

class HuaweiSwitchEntity(
    val state: String
)
