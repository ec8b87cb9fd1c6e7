/*
 * Declares five animation options as enum constants in the router package.
 */
package com.lib.common.router

enum class Animations {
    DEFAULT,
    CLOSE,
    OPEN,
    FADE,
    NONE
}
