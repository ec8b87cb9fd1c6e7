package com.lib.common.repository.http

class HostConfig {
    var hostKey: String = ""
    var host: String = ""
}

/**
 * The hosts the client was configured for, by host name.
 */
object HostRegistry {
    /**
     * This is a plain HashMap, not synchronized, so writes from several threads need outside
     * locking.
     */
    val hosts = HashMap<String, HostConfig>()
}
