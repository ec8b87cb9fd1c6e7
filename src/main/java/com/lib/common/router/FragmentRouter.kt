/*
 * Opens ARouter-registered fragments inside the activity stored in context, stacking each new page
 * over android.R.id.content and tracking the last pushed path in currentLocation. replace and
 * navigate both end in push. pop and popTo run at once unless the FragmentManager has already
 * saved state; in that case they wait in pendingTasks until runPendingTasks is called. A shared
 * lastNavigateTime makes push ignore calls that come within 500 ms of the previous accepted one.
 * parseParams turns type-tagged query strings into the params map that createFragment copies onto
 * the postcard.
 */
package com.lib.common.router

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.transition.TransitionInflater

import com.alibaba.android.arouter.launcher.ARouter
import com.lib.common.BaseFragment
import com.lib.common.WeakRef
import com.lib.common.util.AppConstants
import com.lib.common.util.LogUtil
import com.zm.module_common.R

import java.io.Serializable
import java.net.URLDecoder

import kotlin.math.abs

object FragmentRouter {
    /**
     * Must be set before navigating, since push, replace, the pops and currentBaseFragment all go
     * through context?.run and do nothing, or return null, while it is null.
     */
    var context by WeakRef<AppCompatActivity>()

    /**
     * Changed only by push when changeCurrentLocation is true and by replace on an empty back
     * stack; pops leave it unchanged.
     */
    var currentLocation = ""

    fun push(
        path: String,
        params: Map<String, Any?> = emptyMap(),
        animation: Animations = Animations.DEFAULT,
        needPushToBackStack: Boolean = true,
        changeCurrentLocation: Boolean = true
    ) {

        context?.run {
            // For example, a push accepted at t=1000 ms makes a push at t=1300 return here,
            // because 300 < 500. abs also blocks a stored time that lies ahead of the clock.
            if (abs(System.currentTimeMillis() - lastNavigateTime) < MIN_NAVIGATE_INTERVAL_MS) {
                return
            }
            val ft = supportFragmentManager.beginTransaction()
            // The time is stamped before the fragment is built, so a path that fails in
            // createFragment still starts the 500 ms window.
            lastNavigateTime = System.currentTimeMillis()
            createFragment(path, params)?.let { fragment ->
                supportFragmentManager.fragments.forEach {
                    // Visible pages are hidden, not removed, so popping this transaction's back
                    // stack entry reverses the hide and shows them again.
                    if (it.isVisible) {
                        ft.hide(it)
                    }
                }
                ft.add(android.R.id.content, fragment)
                if (needPushToBackStack) {
                    // The entry is named by path, and popTo looks up entries by that name.
                    ft.addToBackStack(path)
                }
                applyAnimation(animation, ft)
                // Unlike the pops, this commit is not queued when state is saved; it goes ahead
                // and accepts that the change may be lost.
                ft.commitAllowingStateLoss()
                if(changeCurrentLocation){
                    currentLocation = path
                }
                LogUtil.tag("HotStartTag").d("跳转页面 push currentLocation =${currentLocation},path=${path}")
            }
        }
    }


    fun replace(
        path: String,
        params: Map<String, Any?> = emptyMap(),
        replacePath: String = ""
    ) {
        context?.run {
            createFragment(path, params)?.let { fragment ->
                if (supportFragmentManager.backStackEntryCount == 0) {
                    val ft = supportFragmentManager.beginTransaction()
                    ft.replace(android.R.id.content, fragment)
                    ft.commitAllowingStateLoss()
                    currentLocation = path
                } else {
                    if (replacePath.isNotEmpty()) {
                        // POP_BACK_STACK_INCLUSIVE removes the replacePath entry itself before the
                        // new page is pushed. The throttle is cleared so that push is not dropped
                        // after the pop.
                        popTo(replacePath, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        lastNavigateTime = 0
                        push(path, params, Animations.NONE)
                    }
                }
            }

        }
    }

    /**
     * Holds pops deferred because state was saved. They run only when runPendingTasks is called.
     */
    private val pendingTasks = ArrayList<Runnable>()

    /**
     * Runs queued pops in the order they were added, then empties the list.
     */
    fun runPendingTasks() {
        pendingTasks.forEach {
            it.run()
        }
        pendingTasks.clear()
    }

    private class PopTopTask(
        private val fragmentManager: FragmentManager
    ) : Runnable {
        override fun run() {
            fragmentManager.popBackStack()
        }
    }

    private class PopToPathTask(
        private val activity: AppCompatActivity,
        private val name: String?,
        private val flags: Int
    ) : Runnable {
        override fun run() {
            activity.supportFragmentManager.popBackStack(name, flags)
        }
    }


    const val MIN_NAVIGATE_INTERVAL_MS = 500

    var lastNavigateTime = 0L
    fun pop() = popSafely()

    fun popSafely() {
        context?.run {
            supportFragmentManager?.let { fragmentManager ->
                if (fragmentManager.isStateSaved) {
                    // popBackStack after state is saved throws IllegalStateException, so the pop
                    // is queued instead.
                    pendingTasks.add(PopTopTask(fragmentManager))
                } else {
                    fragmentManager.popBackStack()
                }
            }
        }
    }

    /**
     * The cast is unchecked, so a wrong T shows up as a ClassCastException where the result is
     * used.
     */
    fun <T : KueRouterService> createService(path: String): T {
        return ARouter.getInstance()
            .build(path)
            .navigation() as T
    }

    /**
     * pop 到指定的页面，如果没找到改为pop 栈底
     */
    fun popTo(path: String?, flags: Int = 0) {
        LogUtil.tag("KueRouter").d("forward path = $path")
        // Logs a stack trace so the caller of each popTo can be traced.
        LogUtil.tag("KueRouter").e(RuntimeException().apply { fillInStackTrace() }, "forward path")
        var popFlags = flags
        var popPath = path
        context?.run {
            var findPath = false
            // Checks every entry, so a match anywhere in the stack counts.
            for (i in 0 until supportFragmentManager.backStackEntryCount) {
                val entry = supportFragmentManager.getBackStackEntryAt(i)
                val entryName = entry.name
                if (entryName == popPath) {
                    findPath = true
                }
            }
            // If no entry matches, the bottom entry is popped inclusively, which clears the whole
            // stack. For example, [A, B, C] with path X pops all three. An empty stack falls
            // through and pops with the name as given.
            if (!findPath && supportFragmentManager.backStackEntryCount > 0) {
                val entry = supportFragmentManager.getBackStackEntryAt(0)
                popPath = entry.name
                popFlags = FragmentManager.POP_BACK_STACK_INCLUSIVE
            }
            if (supportFragmentManager.isStateSaved) {
                pendingTasks.add(PopToPathTask(this, popPath, popFlags))
            } else {
                supportFragmentManager.popBackStack(popPath, popFlags)
            }
        }
    }

    fun createFragment(path: String, params: Map<String, Any?> = emptyMap()): Fragment? {
        return runCatching {
            val postcard = ARouter.getInstance()
                .build(path)
            // The order of branches matters. Int, Long and the other boxed types are Serializable,
            // so Serializable must come last for them to get their typed setters. Null values and
            // other types are skipped.
            params.forEach { (key, value) ->
                when (value) {
                    is String -> postcard.withString(key, value)
                    is List<*> -> postcard.withStringArrayList(key, ArrayList(value as List<String>))
                    is Int -> postcard.withInt(key, value)
                    is Long -> postcard.withLong(key, value)
                    is Double -> postcard.withDouble(key, value)
                    is Short -> postcard.withShort(key, value)
                    is Bundle -> postcard.withBundle(key, value)
                    is Float -> postcard.withFloat(key, value)
                    is Boolean -> postcard.withBoolean(key, value)
                    is Serializable -> postcard.withSerializable(key, value)
                }
            }
            // Any failure, such as an unknown path or a result that is not a Fragment, is logged
            // and gives null, so push and replace then do nothing.
            postcard.navigation() as Fragment
        }.onFailure {
            LogUtil.e("Router error = ${it.message}")
        }.getOrNull()
    }


    /**
     * 预先加载
     */
    fun preloadPaths(vararg paths: String) {
        // Each route is built and its result thrown away.
        for (elementPath in paths) {
            ARouter.getInstance()
                .build(elementPath)
                .navigation()
        }
    }

    /**
     * 为共享元素转场设置过渡动画，views 可以是单个 View 或 View 数组
     */
    private fun setupSharedElements(pushFragment: Fragment?, ft: FragmentTransaction, views: Any?) {
        // Sets a shared-element enter transition and a fade enter transition on the incoming
        // fragment.
        pushFragment?.sharedElementEnterTransition =
            TransitionInflater.from(context).inflateTransition(R.transition.change_image_trans)
        pushFragment?.enterTransition =
            TransitionInflater.from(context).inflateTransition(android.R.transition.fade)
        // Each array element is cast to View, and each view is matched under its own
        // transitionName. Values that are neither an array nor a View add no shared elements.
        if (views is Array<*>) {
            for (element in views) {
                val view = element as View
                ft.addSharedElement(view, view.transitionName)
            }
        } else if (views is View) {
            ft.addSharedElement(views, views.transitionName)
        }
    }

    private fun applyAnimation(animation: Animations, ft: FragmentTransaction) {
        when (animation) {
            // DEFAULT, and any other value without its own branch, falls to the slide animators.
            // The last two of these play when the entry is popped.
            Animations.NONE -> {}
            Animations.FADE -> ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            Animations.OPEN -> ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            Animations.CLOSE -> ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
            else -> ft.setCustomAnimations(
                R.animator.fragment_slide_left_enter,
                R.animator.fragment_slide_left_exit,
                R.animator.fragment_slide_right_enter,
                R.animator.fragment_slide_right_exit
            )
        }
    }

    fun currentBaseFragment(): BaseFragment? {
        context?.run {
            supportFragmentManager.run {
                val fragmentList = fragments
                // Walks from the most recently added fragment backwards and returns the first
                // BaseFragment, whether or not it is visible.
                for (i in fragmentList.size - 1 downTo 0) {
                    val fragment = fragmentList[i]
                    if (fragment is BaseFragment?) {
                        return fragment
                    }
                }
            }
        }
        return null
    }

    fun navigate(uri: String?) {
        // Null or empty input is ignored. Any parse error, such as a bad int value, is printed and
        // swallowed, so no push happens.
        if (uri.isNullOrEmpty()) return
        try {
            val params = parseParams(uri)
            val url = stripQuery(uri)
            push(url,params)
        }catch (e: Throwable){
            e.printStackTrace()
        }
    }

    /**
     * .../?jumpyket6=2&url=<编码后的url>
     *
     *
     * .../?str_path=/bottom_tab/customer/main&int_currentItem=2&bol_newActivity=false
     */
    fun parseParams(uri: String): Map<String, Any> {
        val params = mutableMapOf<String, Any>()
        // With no "?", indexOf gives -1 and search becomes the whole uri.
        val search = uri.substring(uri.indexOf("?") + 1)
        if (uri.contains(AppConstants.JUMP_FLAG)) {
            // Everything after the first "url=" is taken as one encoded value and stored under the
            // key url.
            val url = search.substring(search.indexOf("url=") + 4)
            val decode = URLDecoder.decode(url)
            params["url"] = decode
        } else {
            val searches = search.split("&")
            searches.forEach {
                // Pairs need a "_" before the first "="; others are ignored. The type tag is the
                // text before the first "_" and the key runs up to "=". For example, "int_count=3"
                // gives count to 3, and "str_name=a%20b" gives name to "a b".
                if (it.indexOf("_") in 0 until it.indexOf("=")) {
                    val type = it.substring(0, it.indexOf("_"))
                    when (type) {
                        "str" -> {
                            val key = it.substring(it.indexOf("_") + 1, it.indexOf("="))
                            val value = it.substring(it.indexOf("=") + 1)
                            val decode = URLDecoder.decode(value, "UTF-8")
                            params[key] = decode
                        }

                        "int" -> {
                            val key = it.substring(it.indexOf("_") + 1, it.indexOf("="))
                            val value = it.substring(it.indexOf("=") + 1)
                            // A value that is not a number throws NumberFormatException here.
                            params[key] = value.toInt()
                        }


                        else -> {
                            val key = it.substring(it.indexOf("_") + 1, it.indexOf("="))
                            val value = it.substring(it.indexOf("=") + 1)
                            // Any other tag keeps the raw, undecoded text. For example,
                            // "bol_newActivity=false" stores the String "false", not a Boolean.
                            params[key] = value
                        }
                    }
                }
            }
        }
        return params
    }


    private fun stripQuery(uri: String): String {
        var url = uri
        // Keeps the text before the first "?". For example, "/a/b?x=1" becomes "/a/b".
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"))
        }
        return url
    }

    fun noop(n: Int) {}

}
