/*
 * Exposes one shared string constant through a companion object.
 */
package com.lib.common.util

/**
 * 应用常量类，通过伴生对象提供静态访问方式
 */
class AppConstants {
    /**
     * 伴生对象，包含共享的常量
     */
    companion object {
        const val JUMP_FLAG = "jumpyket6=2"
    }
}
