/*
 * Holds a route's path, name, target class and props, where every field except props is nullable.
 */
package com.lib.common.router

data class RouterMeta(
    var path: String?,
    var name: String?,
    var component: Class<*>?,
    var props: Map<String, *>
)
