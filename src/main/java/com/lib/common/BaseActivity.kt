package com.lib.common

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.lib.common.router.FragmentRouter
import com.lib.common.router.PageRouter
import configs.AppConfig
import configs.prefs
import policy.DiscolorationTextView
import policy.PolicyUiHelper
import policy.PrivacyPolicyCallback
import policy.PrivacyPolicyImpl

/**
 * The app's one host: every page is a fragment that FragmentRouter puts into its content view.
 */
open class BaseActivity : AppCompatActivity() {

    val mRouter = FragmentRouter

    private val policy = PrivacyPolicyImpl()

    /** The privacy policy's answers: agreeing is stored, a link opens its page, the final refusal ends the app. */
    private val policyListener = object : PrivacyPolicyCallback() {
        override fun onAgree() = prefs().edit().putBoolean(POLICY_AGREED, true).apply()
        override fun onUserAgreementClick() = openPolicyPage(AppConfig.urls.agreementRelease())
        override fun onPrivacyPolicyClick() = openPolicyPage(AppConfig.urls.privacyRelease())
        override fun onDisagree() = finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These static links always point to the most recently created activity. They must be set
        // before the router is first used below.
        activity = this
        FragmentRouter.context = this
        PageRouter.context = this
        // On recreation the fragment manager restores the pages itself, so the root page is added
        // only on first creation.
        if (savedInstanceState == null) {
            FragmentRouter.replace(ROOT_PATH)
        }
        // When the back stack empties, for example after leaving a policy page opened from the
        // dialog, the dialog returns while agreement is still missing.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) showPolicy()
        }
        // Runs on every creation, including recreation after a configuration change, so an
        // unanswered dialog comes back.
        showPolicy()
    }

    /** Until the user agrees, the privacy policy shows over the main screen, with a fresh body each time. */
    private fun showPolicy() {
        if (prefs().getBoolean(POLICY_AGREED, false)) return
        PolicyUiHelper.registerCallback(policyListener)
        PolicyUiHelper.bindDialogView(DiscolorationTextView(this).apply {
            userClickCallback = policyListener::onUserAgreementClick
            privateClickCallback = policyListener::onPrivacyPolicyClick
            // Both link texts must appear in POLICY_TEXT exactly as written. 0xFF1A73D5 is a Long
            // literal because it exceeds Int's range; toInt keeps its 32 bits as an ARGB colour.
            applyDiscoloration(POLICY_TEXT, "《用户协议》", "《隐私政策》", 0xFF1A73D5.toInt())
        })
        policy.showPolicyDialog(this)
    }

    /** The policy steps aside while its page shows, and comes back when the page is left. */
    private fun openPolicyPage(url: String) {
        policy.dismissPolicyDialog()
        FragmentRouter.push("/module_mine/index/secrets", mapOf("url" to url))
    }

    override fun onDestroy() {
        // The dialogs are closed before the activity goes, so none outlives its window.
        policy.dismissUnAgreeDialog()
        policy.dismissPolicyDialog()
        super.onDestroy()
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
        // The page on top sees the key first. The activity handles it only when the page does not
        // return true.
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
        /**
         * Must be a registered route. It is in the moudle_king group, spelled as the route table
         * spells it.
         */
        const val ROOT_PATH = "/moudle_king/king_index"

        /** The agreement's flag, as PermissionDialog stores it too. */
        const val POLICY_AGREED = "isShowedUserAgreement"

        private const val POLICY_TEXT = "欢迎使用！请您仔细阅读并同意《用户协议》和《隐私政策》，了解我们如何收集、使用和保护您的信息。"

        /**
         * Holds the most recently created BaseActivity, which need not be the one on screen.
         * getTopActivity returns null before the first onCreate instead of throwing.
         */
        lateinit var activity: BaseActivity

        fun getTopActivity(): Activity? = if (this::activity.isInitialized) activity else null

        fun getCurrentActivity(): Activity? = getTopActivity()

        val appContext: Context
            get() = BaseApplication.app
    }
}
