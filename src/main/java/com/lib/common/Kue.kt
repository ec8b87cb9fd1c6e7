/*
 * Exposes a lazily created Kue instance through kue, built on first read.
 */
package com.lib.common

class Kue {
    companion object {

        val kue by lazy { Kue() }
    }
}
