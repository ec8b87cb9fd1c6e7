/*
 * Drives the login pages as a user would, opening them from the mine tab (tab 3). It checks
 * results through toasts, the top fragment and the WebView's loaded url. It covers the agreement
 * and privacy links, the agreement tick that both login buttons need, the phone number and code
 * checks, and the send-code countdown on the main looper.
 */
package com.brivotra.module.mine.component

import android.os.Looper
import android.widget.EditText
import com.brivotra.module.mine.PageTest
import com.zennora.king.fragment.WebOneFragment
import com.zm.module.mine.R
import configs.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The login page and the phone login page, from the mine tab's login button. */
class LoginFragmentTest : PageTest() {

    private fun openLogin() {
        launch()
        tab(3)
        tapText("登录")
        assertTrue(top() is LoginFragment)
    }

    private fun openPhoneLogin() {
        openLogin()
        // Ticks the agreement box first. Without the tick, the phone login tap only shows a toast
        // and stays on LoginFragment.
        click(shown(R.id.checkbox))
        tapText("手机号登录")
        assertTrue(top() is PhoneLoginFragment)
    }

    private fun type(id: Int, text: String) = onMain { (shown(id) as EditText).setText(text) }

    @Test
    fun linksOpenTheAgreementAndPrivacyPages() {
        openLogin()
        tapText("《用户协议》")
        assertTrue(top() is WebOneFragment)
        assertEquals(AppConfig.Urls.agreementRelease(), shadowOf(webView()).lastLoadedUrl)
        // Back on the login page before the second link is tapped.
        pop()
        tapText("《隐私政策》")
        assertEquals(AppConfig.Urls.privacyRelease(), shadowOf(webView()).lastLoadedUrl)
    }

    @Test
    fun loginNeedsTheAgreementTicked() {
        openLogin()
        tapText("手机号登录")
        assertEquals("请同意协议并继续", toast())
        assertTrue(top() is LoginFragment)
        tapText("微信登录")
        // The WeChat button also shows a toast while unticked, making two toasts.
        assertEquals(2, ShadowToast.shownToastCount())

        click(shown(R.id.checkbox))
        tapText("手机号登录")
        assertTrue(top() is PhoneLoginFragment)
    }

    @Test
    fun phoneLoginChecksTheNumberAndTheCode() {
        openPhoneLogin()
        // Ten digits is one short, so sending the code is refused.
        type(R.id.et_input_phone, "1380013800")
        click(shown(R.id.button_send_code))
        assertEquals("请输入11位手机号", toast())
        click(shown(R.id.button_login))
        // Login with the same short number is refused too, which gives the second toast.
        assertEquals(2, ShadowToast.shownToastCount())

        type(R.id.et_input_phone, "13800138000")
        // A three-digit code is refused, while four digits are accepted and start loading.
        type(R.id.et_input_safe, "123")
        click(shown(R.id.button_login))
        assertEquals("请输入正确的验证码", toast())
        type(R.id.et_input_safe, "1234")
        click(shown(R.id.button_login))
        assertTrue(shown(R.id.progressbar_loading).isShown)
    }

    @Test
    fun sendCodeCountsDown60Seconds() {
        openPhoneLogin()
        type(R.id.et_input_phone, "13800138000")
        val send = shown(R.id.button_send_code)
        click(send)
        // The countdown runs on the main looper. After 1 s the button reads 59 and takes no taps.
        // After 59 s more it shows its first text and is clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("重发(59)", text(R.id.button_send_code))
        assertFalse(send.isClickable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertEquals("获取验证码", text(R.id.button_send_code))
        assertTrue(send.isClickable)
    }
}
