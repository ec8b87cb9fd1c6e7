package com.lib.common

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.lib.common.router.FragmentRouter

/**
 * The app's one host: every page is a fragment that FragmentRouter puts into its content view.
 */
open class BaseActivity : AppCompatActivity() {

    val mRouter = FragmentRouter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        FragmentRouter.context = this
        if (savedInstanceState == null) {
            FragmentRouter.replace(ROOT_PATH)
        }
    }

    override fun onResume() {
        super.onResume()
        FragmentRouter.runPendingTasks()
    }

    override fun onBackPressed() {
        // The page on top decides first; a page that intercepts keeps the press.
        if (FragmentRouter.currentBaseFragment()?.isBackIntercepted() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return FragmentRouter.currentBaseFragment()?.onKeyDown(keyCode, event) == true || super.onKeyDown(keyCode, event)
    }

    /**
     * true: a transparent status bar with dark icons over the page; false: the normal status bar.
     */
    fun initImmersionBar(isImmersionBarEnabled: Boolean) {
        if (isImmersionBarEnabled) {
            ImmersiveUtil.setTransparentStatusBar(this)
            ImmersiveUtil.setStatusBarDarkMode(this, true)
        } else {
            ImmersiveUtil.resetSystemUiFlags(this)
            ImmersiveUtil.setDefaultStatusBar(this)
        }
    }

    companion object {
        const val ROOT_PATH = "/moudle_king/king_index"

        lateinit var activity: BaseActivity

        fun getTopActivity(): Activity? = if (this::activity.isInitialized) activity else null

        fun getCurrentActivity(): Activity? = getTopActivity()

        val appContext: Context
            get() = BaseApplication.app
    }
}
