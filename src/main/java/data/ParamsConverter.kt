/*
 * Lets Room store a list of strings in one text column by turning the list into JSON array text
 * and reading it back with the paired TypeConverter methods.
 */
package data

import androidx.room.TypeConverter
import org.json.JSONArray

class ParamsConverter {
    @TypeConverter
    fun getParamsFromString(value: String): List<String>? {
        // A string that is not a JSON array throws here, while "[]" yields an empty list.
        val jsonArray = JSONArray(value)
        val list = mutableListOf<String>()
        for (i in 0 until jsonArray.length()) {
            val item = jsonArray.getString(i)
            list.add(item)
        }
        return list
    }

    @TypeConverter
    fun storeParamsToString(list: List<String>): String {
        val jsonArray = JSONArray()
        list.forEach {
            jsonArray.put(it)
        }

        return jsonArray.toString()
    }
}
