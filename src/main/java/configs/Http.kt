package configs

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.lib.common.Kue
import com.lib.common.repository.http.okhttp.HttpResponse
import com.lib.common.repository.http.okhttp.KueOkHttp

/**
 * The app's one HTTP client, under the two names callers use.
 */
fun kueHttp(kue: Kue) = KueOkHttp.instance

/**
 * Both names return the same KueOkHttp.instance. The argument does not choose a client.
 */
fun kueOkHttp(kue: Kue) = KueOkHttp.instance

/**
 * The server replies {error_code, error_message, data}: this is its data read as [cls], null when
 * the reply has none.
 */
fun <T> parseBody(response: HttpResponse, cls: Class<T>): T? =
    Gson().fromJson(JsonParser.parseString(response.data).asJsonObject.get("data"), cls)

/** The reply's error_code; 0 means success. */
fun responseCode(response: HttpResponse): Int =
    JsonParser.parseString(response.data).asJsonObject.get("error_code").asInt
