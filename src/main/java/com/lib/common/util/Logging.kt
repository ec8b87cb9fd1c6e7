/*
 * Every facade hands its message to Timber, so nothing is logged until a tree is planted;
 * AppInitializer plants a DebugTree. Logger applies its tag on each call, while LogUtil.e and
 * LogUtils.info log without a tag.
 */
package com.lib.common.util

import timber.log.Timber

/**
 * The log facades the code calls, each a thin layer over Timber.
 */
class Logger(private val tag: String) {

    /**
     * args fill format placeholders in message, as in String.format.
     */
    fun log(message: String, vararg args: Any?) = Timber.tag(tag).d(message, *args)

    fun info(message: String) = Timber.tag(tag).i(message)

    fun track(value: String?) = Timber.tag(tag).i("track: %s", value)

    companion object {
        fun tag(tag: String) = Logger(tag)
    }
}

object LogUtil {
    fun tag(tag: String): Timber.Tree = Timber.tag(tag)

    fun e(message: String) = Timber.e(message)
}

object LogUtils {
    fun getLogger(tag: String) = Logger(tag)

    fun withTag(tag: String) = Logger(tag)

    fun info(message: String) = Timber.i(message)
}

object AppLogger {
    @JvmField
    val logger = Logger.Companion
}

object ReportLogger {
    fun tag(tag: String) = Logger(tag)
}

object EventTracker {
    fun track(event: String) = Timber.tag("EventTracker").i(event)
}

object UrlTracker {
    fun tracker(tag: String) = Logger(tag)
}
