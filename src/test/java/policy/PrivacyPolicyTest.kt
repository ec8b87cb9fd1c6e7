package policy

import android.app.Dialog
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import testing.AppTest
import testing.tapIn

class PrivacyPolicyTest : AppTest() {

    private val events = ArrayList<String>()
    private var retry = false

    @Before
    fun setUp() {
        launch()
        PrivacyPolicyImpl.setCancelable(true)
        PolicyUiHelper.registerCallback(object : AbstractLifecycleListener() {
            override fun shouldRetry() = retry
            override fun onInitialize() { events += "user agreement" }
            override fun onFinish() { events += "privacy policy" }
            override fun onStart() { events += "agreed" }
            override fun onExit() { events += "closed" }
            override fun onResume() { events += "refused" }
        })
        PolicyUiHelper.bindDialogView(onMain { TextView(activity).apply { text = "政策正文" } })
    }

    private fun showPolicy(policy: PrivacyPolicyImpl): Dialog {
        onMain { policy.showPolicyDialog(activity) }
        idle()
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun agreeAfterReadingTheLinks() {
        val dialog = showPolicy(PrivacyPolicyImpl())
        val root = dialog.window!!.decorView
        assertEquals(
            listOf("用户协议、隐私条款及权限说明", "政策正文", "查看完整版", "《用户协议》", "及", "《隐私政策》", "同意并继续", "不同意"),
            texts(root)
        )
        tapIn(root, "《用户协议》")
        tapIn(root, "《隐私政策》")
        tapIn(root, "同意并继续")
        assertFalse(dialog.isShowing)
        assertEquals(listOf("user agreement", "privacy policy", "agreed", "closed"), events)
    }

    private fun refuse(): Pair<Dialog, Dialog> {
        val dialog = showPolicy(PrivacyPolicyImpl())
        tapIn(dialog.window!!.decorView, "不同意")
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(ask is PolicyUnAgreeDialog)
        return dialog to ask
    }

    @Test
    fun refuseAsksAgainThenAgree() {
        val (dialog, ask) = refuse()
        assertEquals(listOf("温馨提示", "您需要同意《用户协议》和《隐私政策》后才能继续使用我们的服务。", "同意并继续", "仍不同意"), texts(ask.window!!.decorView))
        tapIn(ask.window!!.decorView, "同意并继续")
        assertFalse(ask.isShowing)
        assertFalse(dialog.isShowing)
        assertEquals(listOf("closed"), events)
    }

    @Test
    fun refuseTwiceEndsThePage() {
        val (_, ask) = refuse()
        tapIn(ask.window!!.decorView, "仍不同意")
        assertFalse(ask.isShowing)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refuseWithRetryClosesAtOnce() {
        retry = true
        val dialog = showPolicy(PrivacyPolicyImpl())
        tapIn(dialog.window!!.decorView, "不同意")
        assertFalse(dialog.isShowing)
        assertEquals(listOf("refused", "closed"), events)
    }
}
