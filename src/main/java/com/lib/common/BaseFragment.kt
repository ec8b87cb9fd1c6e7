/*
 * Base fragment that runs a one-time lazy load and show/hide callbacks, whether visibility comes
 * from setUserVisibleHint or hide/show. It also adds helpers for toasts, snackbars, the keyboard,
 * click throttling and view lookup. contentView, needsLoad and isShown link onViewCreated and
 * setUserVisibleHint: whichever first sees both a view and visibility calls onLazyLoad once.
 * resetState in onCreate and onDestroyView re-arms this for the next view. The router comes from
 * the hosting BaseActivity in onCreate, before ARouter injection.
 */
package com.lib.common

import android.app.Instrumentation
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.snackbar.Snackbar
import com.lib.common.router.FragmentRouter
import com.lib.common.router.PageRouter
import com.lib.common.util.RomUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

abstract class BaseFragment : androidx.fragment.app.Fragment() {

    protected var needsLoad: Boolean = false
    protected var isShown: Boolean = false
    protected var reuseView: Boolean = false
    protected var contentView: View? = null
    var lastClickTime: Long = 0
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * JvmName renames the generated getter so it doesn't clash with getRouter() below. The
     * property stays uninitialised, and reading it throws, when the host isn't a BaseActivity with
     * a router.
     */
    @get:JvmName("router")
    protected lateinit var router: FragmentRouter
    protected val presenter get() = router
    protected lateinit var pageRouter: PageRouter

    private fun resetState() {
        needsLoad = true
        isShown = false
        contentView = null
        reuseView = true
    }

    protected open fun hideSoftInput() {
        val imm = ContextCompat.getSystemService(BaseApplication.app, InputMethodManager::class.java)
        imm?.hideSoftInputFromWindow(this.getView()?.windowToken, 0)
    }

    protected open fun onHide() {
        hideSoftInput()
    }

    protected fun isClickAllowed(): Boolean {
        // One click per 5000 ms: with lastClickTime at 1000, a click at 4000 is refused and leaves
        // the window unchanged, while one at 6500 passes and becomes the new reference.
        if (System.currentTimeMillis() - lastClickTime < 5 * 1000) {
            return false
        }
        lastClickTime = System.currentTimeMillis()
        return true
    }

    protected fun setReuseViewFlag(isReuse: Boolean) {
        reuseView = isReuse
    }

    open fun onVisibleChanged(isVisible: Boolean) {
        if (isVisible) {
            onShow()
        } else {
            onHide()
        }
    }

    open fun getLayoutId(): Int {
        return 0
    }

    open fun onShow() {
    }

    open fun onResumeFromHidden() {
        // Implemented by subclasses
    }

    fun showToast(message: String?, duration: Int = Toast.LENGTH_SHORT) {
        message?.let {
            Toast.makeText(this.requireContext(), message, duration).show()
        }
    }

    fun getRouter() = router

    fun showToastRes(message: Int) {
        showToast(this.resources.getString(message))
    }

    fun showSnackbar(view: View?, text: String? = "", duration: Int = Snackbar.LENGTH_LONG) {
        view?.let {
            Snackbar.make(it, text ?: "", duration).setAction("Action", null).show()
        }
    }

    open fun needsStatusBarPadding(): Boolean {
        return true
    }

    // Sends a BACK key event after a short delay to dismiss the soft keyboard.
    protected fun closeSoftInput() {
        // Kept in the companion, so every fragment instance shares it; volatile so the write is
        // visible across threads.
        softInputClosed = true
        // GlobalScope without a dispatcher runs on Dispatchers.Default, off the main thread, since
        // sendKeyDownUpSync blocks until the event is handled.
        GlobalScope.launch {
            delay(200)
            Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK)
        }
    }

    open fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        // A null lookup is stored but reads back as null, so missing ids are searched again each
        // call. Before the view exists nothing is cached and null is returned.
        var cachedView = viewCache!![viewId]
        if (cachedView == null) {
            val rootView = view ?: return null
            cachedView = rootView.findViewById<View>(viewId)
            viewCache!![viewId] = cachedView
        }

        return cachedView
    }

    open fun onLazyLoad() {
        // Implemented by subclasses
    }

    open fun isBackIntercepted(): Boolean {
        return false
    }

    fun isHostLoggedIn(): Boolean {
        val fragActivity = this.activity
        if (fragActivity != null && fragActivity is StatusBarCallback) {
            return fragActivity.isEnabled()
        }
        return false
    }

    open fun onContentReady(successView: View) {
        // Implemented by subclasses
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (needsStatusBarPadding()) {
            // The bar is looked up by resource name, and getIdentifier gives 0 if the name doesn't
            // resolve. A found view's top padding becomes the status bar height, keeping its other
            // paddings.
            val resId = this.resources.getIdentifier("app_bar", "id", this.context?.packageName)
            val adaptableHolder = this.view?.findViewById<View>(resId)
            adaptableHolder?.let {
                val statusBarHeight = RomUtils.getStatusBarHeight()
                if (statusBarHeight > 0) {
                    it.setPadding(it.paddingLeft, statusBarHeight, it.paddingRight, it.paddingBottom)
                }
            }
        }
    }

    open fun onReload() {
        // Implemented by subclasses
    }

    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag("Top").d("TopFragment:" + this.javaClass.simpleName)
        if (this.context is BaseActivity) {
            if ((this.context as BaseActivity).mRouter != null) {
                router = (this.context as BaseActivity).mRouter
            }
        }
        ARouter.getInstance().inject(this)
        resetState()
    }

    override fun onDestroyView() {
        hideSoftInput()
        super.onDestroyView()
        // Re-arms lazy loading and drops cached views, so a recreated view is handled as a first
        // creation.
        resetState()
        clearViewCache()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            onHide()
        } else if (!hidden) {
            onShow()
            onResumeFromHidden()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        var currentView = view

        // Only the first view after resetState is captured. If the fragment is already visible the
        // lazy load runs here, otherwise setUserVisibleHint runs it later.
        if (contentView == null) {
            contentView = currentView
            if (userVisibleHint) {
                if (needsLoad) {
                    onLazyLoad()
                    needsLoad = false
                }
                onVisibleChanged(true)
                isShown = true
            }
        }

        if (reuseView) {
            currentView = contentView ?: currentView
        }

        super.onViewCreated(currentView, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Hints before onViewCreated are ignored; onViewCreated reads userVisibleHint itself.
        if (contentView == null) {
            return
        }

        if (needsLoad && isVisibleToUser) {
            onLazyLoad()
            needsLoad = false
        }

        // onVisibleChanged(true) fires on every visible hint, even if already shown, while the
        // hide callback fires only after a show.
        if (isVisibleToUser) {
            onVisibleChanged(true)
            isShown = true
        } else if (isShown) {
            isShown = false
            onVisibleChanged(false)
        }
    }

    companion object {
        @Volatile
        var softInputClosed: Boolean = false
    }
}
