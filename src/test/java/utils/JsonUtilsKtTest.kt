/*
 * Checks the org.json extensions: toMap and toList turn nested objects and arrays into Kotlin maps
 * and lists, asSequence on an object yields key pairs in the order written, and an array's
 * sequence can be read twice.
 */
package utils

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import testing.AppTest

class JsonUtilsKtTest : AppTest() {

    @Test
    fun jsonToKotlinCollections() {
        val json = JSONObject("""{"a":1,"b":[1,{"c":"x"}],"d":{"e":true}}""")
        assertEquals(mapOf("a" to 1, "b" to listOf(1, mapOf("c" to "x")), "d" to mapOf("e" to true)), json.toMap())
        assertEquals(listOf("a", "b", "d"), json.asSequence().map { it.first }.toList())

        val array = JSONArray("""[1,"two",[3]]""")
        assertEquals(listOf(1, "two", listOf(3)), array.toList())
        val values = array.asSequence()
        assertEquals(values.toList(), values.toList())
    }
}
