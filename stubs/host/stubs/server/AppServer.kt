/*
 * Stand-in for the app's own server, which can't be had (test scope; runs and tests start it on
 * 127.0.0.1 with an ephemeral port and pass its url as -Dserver.url, configs.ServerConfig's setting).
 *
 * JSON api under /api, every reply {error_code, error_message, data}:
 *   POST /api/token/refresh  issues a new token for the Bearer token's user (a new user when the
 *                            request has no known token: logout 1); data {token, logout, user}
 *   POST /api/token/check    error_code 0 and data user while the Bearer token is valid
 *   POST /api/coin/info      data {coin, coin_rmb} of the Bearer token's user
 * A missing, unknown or expired token gets error_code 10000, so that the app refreshes it.
 * H5 pages under /h5: the ones configs.AppConfig names, as plain HTML.
 */
package stubs.server

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID

class AppServer : Closeable {

    private class User(val id: Int) {
        var coin = 0
    }

    private class Session(val user: User) {
        var expired = false
    }

    private val users = ArrayList<User>()
    private val sessions = HashMap<String, Session>()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** http://127.0.0.1:PORT */
    val url: String get() = "http://127.0.0.1:${http.address.port}"

    init {
        http.createContext("/api/") { api(it) }
        http.createContext("/h5/") { page(it) }
        http.start()
    }

    /** From now on the server answers this token with error_code 10000. */
    @Synchronized
    fun expire(token: String) {
        sessions.getValue(token).expired = true
    }

    /** Gives coins to the user of this token. */
    @Synchronized
    fun addCoins(token: String, coins: Int) {
        sessions.getValue(token).user.coin += coins
    }

    override fun close() = http.stop(0)

    @Synchronized
    private fun api(exchange: HttpExchange) {
        exchange.requestBody.readBytes()
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val session = sessions[token]
        val user = session?.user?.takeIf { !session.expired }
        val path = exchange.requestURI.path
        when {
            path == "/api/token/refresh" -> {
                sessions.remove(token)
                val owner = session?.user ?: User(users.size + 1).also { users.add(it) }
                val newToken = UUID.randomUUID().toString().replace("-", "")
                sessions[newToken] = Session(owner)
                reply(exchange, 200, 0, "", JsonObject().apply {
                    addProperty("token", newToken)
                    addProperty("logout", if (session == null) 1 else 0)
                    add("user", userJson(owner))
                })
            }
            path != "/api/token/check" && path != "/api/coin/info" -> reply(exchange, 404, 404, "no such api: $path", JsonNull.INSTANCE)
            user == null -> reply(exchange, 200, 10000, "token无效或已过期", JsonNull.INSTANCE)
            path == "/api/token/check" -> reply(exchange, 200, 0, "", userJson(user))
            else -> reply(exchange, 200, 0, "", JsonObject().apply {
                addProperty("coin", user.coin)
                addProperty("coin_rmb", user.coin / COINS_PER_YUAN)
            })
        }
    }

    private fun userJson(user: User) = JsonObject().apply {
        addProperty("id", user.id)
        addProperty("nick_name", "用户${user.id}")
        addProperty("coin", user.coin)
        addProperty("balance", user.coin / COINS_PER_YUAN)
    }

    private fun reply(exchange: HttpExchange, status: Int, code: Int, message: String, data: JsonElement) {
        val json = JsonObject().apply {
            addProperty("error_code", code)
            addProperty("error_message", message)
            add("data", data)
        }
        send(exchange, status, "application/json; charset=utf-8", json.toString())
    }

    private fun page(exchange: HttpExchange) {
        val title = PAGES[exchange.requestURI.path]
        if (title == null) {
            send(exchange, 404, "text/html; charset=utf-8", "<!DOCTYPE html><html><body>404</body></html>")
        } else {
            send(exchange, 200, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1></body></html>")
        }
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val COINS_PER_YUAN = 10000.0

        /** The H5 pages of configs.AppConfig, by path. */
        private val PAGES = mapOf(
            "/h5/index.html" to "首页",
            "/h5/task/coin.html" to "我的金币",
            "/h5/task/money.html" to "我的零钱",
            "/h5/agreement.html" to "用户协议",
            "/h5/privacy.html" to "隐私政策"
        )
    }
}
