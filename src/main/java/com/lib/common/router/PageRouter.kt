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
import com.lib.common.util.LogUtil
import com.zm.module_common.R
import java.io.Serializable
import kotlin.math.abs

object PageRouter {
    /**
     * Holds the host activity; every method below reads it through context, and when it gives
     * null, navigate, replace, popBackStack and popTo do nothing and getTopFragment returns null.
     */
    private val activityRef = WeakRef<AppCompatActivity>()
    var context: AppCompatActivity? by activityRef
    /**
     * Set by navigate (when changeCurrentLocation is true) and by replace's first-page branch;
     * pops never change it.
     */
    var currentLocation: String = ""
    /**
     * Pops requested while the fragment manager's state is saved wait here, in request order,
     * until runPendingTasks is called.
     */
    private val pendingTasks = mutableListOf<Runnable>()

    private const val SHARED_TRANSITION_VIEWS_KEY = "SHARED_TRANSITION_VIEWS"

    /**
     * Wall-clock time of the last accepted navigate; replace resets it to 0 so its own navigate
     * cannot be throttled.
     */
    var lastNavigateTime = 0L
    const val NAVIGATE_INTERVAL_MS = 500

    @Suppress("UNCHECKED_CAST")
    fun <T : KueRouterService> getService(path: String): T {
        // The cast is unchecked, so choosing a T that the built object does not implement fails
        // with ClassCastException where the result is used.
        return ARouter.getInstance().build(path).navigation() as T
    }

    fun handleUri(uri: String?) {
        if (uri.isNullOrEmpty().not()) {
            try {
                val path = stripQuery(uri ?: "")
                val params = parseParams(uri ?: "")
                navigate(path, params)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun navigate(
        path: String,
        params: Map<String, Any> = emptyMap(),
        animation: Animations = Animations.DEFAULT,
        needPushToBackStack: Boolean = true,
        changeCurrentLocation: Boolean = true
    ) {
        context?.also { activity ->
            val current = System.currentTimeMillis()
            // abs keeps the check working if the clock moves backwards: any call within 500 ms of
            // the last accepted one, in either direction, is dropped.
            if (abs(current - lastNavigateTime) < NAVIGATE_INTERVAL_MS) {
                // Too fast, ignore
                return@also
            }
            val transaction = activity.supportFragmentManager.beginTransaction()
            // The time is stamped before the fragment is created, so a path that yields no
            // fragment still opens a new 500 ms window.
            lastNavigateTime = System.currentTimeMillis()
            val pushFragment = createFragment(path, params) ?: return@also
            // Each visible fragment is hidden, not removed, so popping this transaction's back
            // stack entry shows the hidden fragments again.
            activity.supportFragmentManager.fragments.forEach { fragment ->
                if (fragment.isVisible) {
                    transaction.hide(fragment)
                }
            }

            transaction.add(android.R.id.content, pushFragment)
            if (needPushToBackStack) {
                // The entry is named after the path, which is the name popTo compares against.
                transaction.addToBackStack(path)
            }
            applyAnimation(animation, transaction)
            transaction.commitAllowingStateLoss()
            if (changeCurrentLocation) {
                currentLocation = path
            }
            LogUtil.tag("HotStartTag")
                .d("push currentLocation =$currentLocation, path=$path")
        }
    }

    fun preloadPaths(vararg paths: String) {
        paths.forEach {
            // Each navigation() result is discarded; only the lookup itself takes place.
            ARouter.getInstance().build(it).navigation()
        }
    }

    fun reserve(n: Int) {
    }

    private fun setupSharedTransitions(
        pushFragment: Fragment?,
        transaction: FragmentTransaction,
        views: Any?
    ) {
        pushFragment?.sharedElementEnterTransition =
            TransitionInflater.from(context).inflateTransition(R.transition.change_image_trans)
        pushFragment?.enterTransition =
            TransitionInflater.from(context).inflateTransition(android.R.transition.fade)
        when (views) {
            is Array<*> -> views.forEach { view ->
                (view as View).let { transaction.addSharedElement(it, it.transitionName) }
            }

            is View -> transaction.addSharedElement(views, views.transitionName)
        }
    }

    fun runPendingTasks() {
        // Tasks run in the order they were queued; the list is cleared only after all have run.
        pendingTasks.forEach {
            it.run()
        }
        pendingTasks.clear()
    }

    private fun applyAnimation(animation: Animations, transaction: FragmentTransaction) {
        when (animation) {
            // Every value not listed here, DEFAULT included, takes the else branch with the four
            // slide animators (enter, exit, pop enter, pop exit).
            Animations.NONE -> {}
            Animations.FADE -> transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            Animations.OPEN -> transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            Animations.CLOSE -> transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
            else -> transaction.setCustomAnimations(
                R.animator.fragment_slide_left_enter,
                R.animator.fragment_slide_left_exit,
                R.animator.fragment_slide_right_enter,
                R.animator.fragment_slide_right_exit
            )
        }
    }

    private fun stripQuery(uri: String): String {
        // Everything from the first "?" on is cut, so "a/b?x=1" becomes "a/b"; a URI without "?"
        // is returned unchanged.
        return if (uri.contains("?")) {
            val index = uri.indexOf("?")
            uri.substring(0, index)
        } else uri
    }

    // Query parameters are written as key_type=value, where type "int" yields an Int and anything else a String
    fun parseParams(uri: String): Map<String, Any> = LinkedHashMap<String, Any>().also {
        // With no "?", indexOf gives -1 and the whole URI is split; a piece with no "=" leaves an
        // empty range and is skipped.
        val params = uri.substring(uri.indexOf("?") + 1).split("&")
        params.forEach { param ->
            // Pairs need an underscore before the first "="; others, like "from=a_b", are ignored.
            if (param.indexOf("_") in 0 until param.indexOf("=")) {
                // The type is the text between the first "_" and the first "=", so in
                // "user_id_int=3" the key is "user" and the type is "id_int", which is stored as
                // the String "3".
                val type = param.substring(param.indexOf("_") + 1, param.indexOf("="))
                val key = param.substring(0, param.indexOf("_"))
                val value = param.substring(param.indexOf("=") + 1)
                when (type) {
                    "int" -> it[key] = value.toInt()
                    else -> it[key] = value
                }
            }
        }
    }

    fun getTopFragment(): BaseFragment? {
        val fragments = context?.supportFragmentManager?.fragments
        // The scan starts at the last fragment in the manager's list; a null list gives the range
        // -1 downTo 0, which is empty.
        for (i in (fragments?.size?.minus(1) ?: -1) downTo 0) {
            val fragment: Fragment? = fragments?.get(i)
            // A fragment that is not a BaseFragment is skipped, so the newest BaseFragment is
            // returned, not necessarily the newest fragment.
            if (fragment == null || fragment is BaseFragment) {
                return fragment as BaseFragment?
            }
        }
        return null
    }

    fun popBackStack() {
        try {
            context?.also { activity ->
                if (activity.supportFragmentManager.isStateSaved) {
                    // Popping after state is saved is deferred rather than run, and happens only
                    // once runPendingTasks is called.
                    pendingTasks.add(Runnable { activity.supportFragmentManager.popBackStack() })
                } else {
                    activity.supportFragmentManager.popBackStack()

                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun popTo(path: String?, flags: Int = 0) {
        try {
            context?.also { activity ->
                var hasPath = false
                // A path that names no entry falls back to popping to the first entry.
                for (i in 0 until activity.supportFragmentManager.backStackEntryCount) {
                    val entry = activity.supportFragmentManager.getBackStackEntryAt(i)
                    if (entry.name == path) {
                        hasPath = true
                    }
                }
                var newPath = path
                var flags = flags
                // With an empty back stack and no match, the original path and flags are passed
                // through unchanged.
                if (!hasPath) {
                    if (activity.supportFragmentManager.backStackEntryCount > 0) {
                        val entry = activity.supportFragmentManager.getBackStackEntryAt(0)
                        newPath = entry.name
                        // POP_BACK_STACK_INCLUSIVE pops the first entry too, so only fragments
                        // added without a back stack entry remain.
                        flags = FragmentManager.POP_BACK_STACK_INCLUSIVE
                    }
                }
                if (activity.supportFragmentManager.isStateSaved) {
                    // newPath and flags are captured now, so a later runPendingTasks pops with the
                    // values found at this moment.
                    pendingTasks.add(Runnable { activity.supportFragmentManager.popBackStack(newPath, flags) })
                } else {
                    activity.supportFragmentManager.popBackStack(newPath, flags)

                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun createFragment(path: String, params: Map<String, Any> = emptyMap()): Fragment? {
        // Any failure while building the postcard or casting the result, including a target that
        // is not a Fragment, yields null.
        return kotlin.runCatching {
            val postcard = ARouter.getInstance().build(path)
            // Values of a type not listed are dropped; a List is copied into an ArrayList<String>.
            params.map { (key, value) ->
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
                    else -> postcard
                }
            }
            postcard.navigation() as Fragment

        }.getOrNull()
    }

    fun replace(path: String, params: Map<String, Any> = emptyMap(), replacePath: String = "") {
        context?.also { activity ->
            createFragment(path, params)?.let { pushFragment ->
                if (activity.supportFragmentManager.backStackEntryCount == 0) {
                    val transaction = activity.supportFragmentManager.beginTransaction()
                    transaction.replace(android.R.id.content, pushFragment)
                    transaction.commitAllowingStateLoss()
                    currentLocation = path
                } else {
                    // With entries present and an empty replacePath, the created fragment is never
                    // added and nothing changes.
                    if (replacePath.isNotEmpty()) {
                        popTo(replacePath, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        // The throttle is cleared so the page is not lost after the pop.
                        lastNavigateTime = 0
                        navigate(path, params, Animations.NONE)
                    }
                }
            }
        }

    }
}
