/*
 * Walks the privacy policy dialog that the app shows on start while POLICY_AGREED is false, using
 * Robolectric's ShadowDialog records. launch(agreed) seeds that preference, policy() takes the
 * latest dialog's window, and tapIn clicks texts in it. A refusal opens PolicyUnAgreeDialog as a
 * second ask; agreeing there stores the answer, and refusing again finishes the activity. The last
 * two tests build the dialog directly through PolicyUiHelper callbacks and PrivacyPolicyImpl.
 */
package policy

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.lib.common.BaseActivity
import com.lib.common.Kue
import com.lib.common.router.FragmentRouter
import com.zennora.king.fragment.WebOneFragment
import configs.AppConfig
import configs.getSharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import testing.AppTest
import testing.tapIn

/** The privacy policy as the app's start shows it to a new user. */
class PrivacyPolicyTest : AppTest() {

    /**
     * Always the most recently shown dialog, so after a refusal this is the second ask, not the
     * policy.
     */
    private fun policy() = ShadowDialog.getLatestDialog().window!!.decorView

    /**
     * Dismissed dialogs stay in ShadowDialog's list, so this checks that none is still showing
     * rather than that the list is empty.
     */
    private fun noneShowing() = ShadowDialog.getShownDialogs().none { it.isShowing }

    private fun agreed() = getSharedPrefs(Kue.kue).getBoolean(BaseActivity.POLICY_AGREED, false)

    @Test
    fun firstStartAsksAndAgreeingIsKept() {
        launch(agreed = false)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        val texts = texts(policy())
        assertEquals(listOf("用户协议、隐私条款及权限说明"), texts.take(1))
        // drop(2) skips the title and the one text after it, which this test does not pin.
        assertEquals(listOf("查看完整版", "《用户协议》", "及", "《隐私政策》", "同意并继续", "不同意"), texts.drop(2))
        tapIn(policy(), "同意并继续")
        assertTrue(noneShowing())
        // Relaunching with agreed = null keeps the stored answer, so no dialog on the second start
        // shows that agreeing was saved.
        close()
        launch(agreed = null)
        assertTrue(noneShowing())
    }

    private fun refuse(): Dialog {
        launch(agreed = false)
        tapIn(policy(), "不同意")
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(ask is PolicyUnAgreeDialog)
        return ask
    }

    @Test
    fun refuseThenAgreeAtTheSecondAsk() {
        val ask = refuse()
        assertEquals(listOf("温馨提示", "您需要同意《用户协议》和《隐私政策》后才能继续使用我们的服务。", "同意并继续", "仍不同意"), texts(ask.window!!.decorView))
        tapIn(ask.window!!.decorView, "同意并继续")
        assertTrue(noneShowing())
        assertTrue(agreed())
    }

    @Test
    fun refuseTwiceEndsTheApp() {
        val ask = refuse()
        tapIn(ask.window!!.decorView, "仍不同意")
        // Refusing twice finishes the activity and leaves POLICY_AGREED false, as launch set it.
        assertTrue(activity.isFinishing)
        assertFalse(agreed())
        close()
        assertTrue(noneShowing())
    }

    @Test
    fun aLinkOpensItsPageAndThePolicyComesBack() {
        launch(agreed = false)
        FragmentRouter.lastNavigateTime = 0
        tapIn(policy(), "《隐私政策》")
        // The link replaces the policy with a WebOneFragment on the privacy url; going back shows
        // the policy again.
        val page = onMain { FragmentRouter.currentBaseFragment() } as WebOneFragment
        assertEquals(AppConfig.urls.privacyRelease(), page.url)
        assertTrue(noneShowing())
        back()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun refuseWithCloseOnDisagreeClosesAtOnce() {
        launch()
        val events = ArrayList<String>()
        // With closeOnDisagree true a refusal dismisses the dialog at once instead of opening the
        // second ask, and onDisagree fires before onDismiss.
        PolicyUiHelper.registerCallback(object : PrivacyPolicyCallback() {
            override fun closeOnDisagree() = true
            override fun onUserAgreementClick() {}
            override fun onPrivacyPolicyClick() {}
            override fun onDismiss() { events += "closed" }
            override fun onDisagree() { events += "refused" }
        })
        PolicyUiHelper.bindDialogView(onMain { TextView(activity).apply { text = "政策正文" } })
        onMain { PrivacyPolicyImpl().showPolicyDialog(activity) }
        idle()
        tapIn(policy(), "不同意")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("refused", "closed"), events)
    }

    @Test
    fun cancelableLayoutWiresItsOwnButtons() {
        launch()
        val events = ArrayList<String>()
        PolicyUiHelper.registerCallback(object : PrivacyPolicyCallback() {
            override fun onUserAgreementClick() {}
            override fun onPrivacyPolicyClick() {}
            override fun onAgree() { events += "agreed" }
        })
        val dialog = onMain {
            PolicyDialog(activity, TextView(activity), PrivacyPolicyImpl.getCancelableType(), true).apply {
                // Disagree goes to this callback, while agree reaches the registered
                // PrivacyPolicyCallback's onAgree.
                disAgreeBtnClickCallback = { events += "refused" }
                show()
            }
        }
        idle()
        val root = dialog.window!!.decorView
        tapIn(root, "不同意")
        // the agree text sits in its round button, which takes the tap
        val agree = find(root) { it is TextView && it.text.toString() == "同意" }!!.parent as View
        onMain { agree.performClick() }
        idle()
        // The events show the refusal callback ran before onAgree, and the dialog ends closed.
        assertEquals(listOf("refused", "agreed"), events)
        assertFalse(dialog.isShowing)
    }
}
