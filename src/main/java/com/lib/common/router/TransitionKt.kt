/*
 * Declares transition, which takes a lambda with a TransitionWrapper receiver, and test calls it
 * with an empty block.
 */
@file:JvmName("TransitionKt")

package com.lib.common.router

fun transition(init: TransitionWrapper.() -> Unit) {
}

fun test() {
    transition {
    }
}
