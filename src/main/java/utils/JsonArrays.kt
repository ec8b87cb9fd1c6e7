/*
 * Adds a lazy Sequence view over a JSONArray that walks its indices from zero to length minus one.
 */
package utils

import org.json.JSONArray

/**
 * Returns this JSONArray's values as a [Sequence].
 */
fun JSONArray.asSequence(): Sequence<Any> {
    class JsonArrayIterator : Iterator<Any> {
        /**
         * The length is read once per iterator, so elements appended later are not visited.
         */
        val indexRange: IntIterator = (0 until this@asSequence.length()).iterator()

        override fun hasNext(): Boolean = indexRange.hasNext()
        override fun next(): Any = get(indexRange.nextInt())
    }

    return object : Sequence<Any> {
        override fun iterator(): Iterator<Any> = JsonArrayIterator()
    }
}
