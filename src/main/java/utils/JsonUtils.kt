package utils

import org.json.JSONArray
import org.json.JSONObject

/**
 * Nested arrays and objects are converted recursively, so the result holds only Kotlin lists, maps
 * and leaf values.
 */
fun JSONArray.toList(): List<Any?> = asSequence()
    .map {
        // JSONObject.NULL is neither an array nor an object, so it stays as that object, not
        // Kotlin null. Each level of nesting adds one level of recursion.
        when (it) {
            is JSONArray -> it.toList()
            is JSONObject -> it.toMap()
            else -> it
        }
    }.toList()

/**
 * Keys keep the order the JSONObject iterates them in; nested values are converted recursively.
 */
fun JSONObject.toMap(): Map<String, Any?> = asSequence()
    .map { (key, value) ->
        key to when (value) {
            is JSONObject -> value.toMap()
            is JSONArray -> value.toList()
            else -> value
        }
    }.toMap()

/**
 * Returns this JSONObject's entries as key to value pairs, in the order keys() gives them.
 */
fun JSONObject.asSequence(): Sequence<Pair<String, Any>> = keys().asSequence().map { it to get(it) }
