/*
 * Data class pairing an Int img with a checked flag that defaults to false.
 */
package com.zennora.king.data

data class LifeEntity(var img: Int, var checked: Boolean = false)
