/*
 * Holds a named byte payload whose equality and hashing use the name and the array's contents.
 */
package com.lib.common.repository.http.okhttp

data class ByteFile(var name: String, var data: ByteArray) {

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ByteFile

        if (name != other.name) return false
        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // contentHashCode keeps hashing consistent with equals, so instances holding equal bytes
        // produce the same hash.
        result = 31 * result + data.contentHashCode()
        return result
    }
}
