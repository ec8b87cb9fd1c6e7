package configs

/**
 * Where the app's server is. No host is built in: a run or test passes
 * -Dserver.url=http://127.0.0.1:PORT, and every url below follows it.
 */
object ServerConfig {

    /** The server's address: scheme, host and port, no trailing slash (-Dserver.url). */
    val server: String get() = System.getProperty("server.url") ?: ""

    /** Root of the server's JSON api; relative request urls are appended to it. */
    val baseUrl: String get() = "$server/api"

    /**
     * Lets callers reach this object as ServerConfig.instance.
     */
    val instance get() = this

    /** Answers error_code 0 while the request's token is valid. */
    val tokenUrl: String get() = "$baseUrl/token/check"

    val apiPath = ApiPath

    /** The token refresh, relative to [baseUrl]. */
    object ApiPath {
        const val path = "/token/refresh"
    }

    val api = Api

    object Api {
        /** The user's coin info. */
        fun coinInfoUrl() = "${ServerConfig.baseUrl}/coin/info"
    }
}
