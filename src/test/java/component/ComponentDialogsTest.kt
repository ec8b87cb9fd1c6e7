/*
 * Drives the app's dialog fragments over a launched activity: each test sets a dialog's fields and
 * callbacks, shows it with show(), reads its visible texts in layout order and taps views by text
 * or id with tapIn(). Every callback appends to the shared events list, so assertions on that list
 * check both which callbacks fired and their order. Preference keys read through prefs show what a
 * dialog stored, and isAdded shows whether a tap dismissed it.
 */
package component

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.lib.common.BaseActivity
import com.lib.common.Kue
import com.zm.libSettings.R
import configs.sp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testing.AppTest
import testing.show
import testing.tapIn

class ComponentDialogsTest : AppTest() {

    /**
     * A getter, so each read goes through Kue.kue.sp at that moment instead of keeping one
     * instance from construction.
     */
    private val prefs get() = Kue.kue.sp
    /**
     * JUnit makes a new test instance for each test, so this list starts empty every time.
     */
    private val events = ArrayList<String>()

    @Before
    fun setUp() {
        // Every dialog here is shown through the launched activity's fragment manager, so launch
        // must run first.
        launch()
    }

    @Test
    fun permissionDialogAgree() {
        val dialog = PermissionDialog.newInstance().apply {
            userAgreementCallback = { events += "user agreement" }
            privacyPolicyCallback = { events += "privacy policy" }
            openPermissionCallback = { events += "open" }
            closeCallback = { events += "close" }
        }
        val root = show(dialog)
        val content = dialog.requireView().findViewById<TextView>(R.id.tv_content)
        assertEquals("请您在使用前仔细阅读《用户协议》及《隐私政策》。开始使用代表您已阅读并同意。", content.text.toString())
        // The content text sits once between the two permission lines and the button, so this also
        // proves no other visible text is in the dialog.
        assertEquals(listOf("存储权限：用于扫描和清理手机中的文件", "设备信息：用于识别设备，保障账号安全", content.text.toString(), "立即开启"), texts(root))
        (content.text as Spanned).getSpans(0, content.text.length, ClickableSpan::class.java).forEach { onMain { it.onClick(content) } }

        // Both link spans were clicked just before, so the expected events are the two link
        // callbacks first, then open and close from the button.
        tapIn(root, "立即开启")
        assertEquals(listOf("user agreement", "privacy policy", "open", "close"), events)
        assertTrue(prefs.getBoolean("isShowedUserAgreement", false))
        assertFalse(dialog.isAdded)
    }

    @Test
    fun permissionDialogDisagreeLeavesForHome() {
        // Set to true first, and read below with true as the default, so a false result can only
        // come from the disagree tap writing it.
        prefs.edit().putBoolean("isShowedUserAgreement", true).commit()
        val dialog = PermissionDialog.newInstance().apply {
            showDisagreeOption = true
            hideLocationPermission = false
            hideDevicePermission = true
            closeCallback = { events += "close" }
        }
        val root = show(dialog)
        // With hideLocationPermission false and hideDevicePermission true, the location line takes
        // the second slot that the device line held in the agree test.
        assertEquals(listOf("存储权限：用于扫描和清理手机中的文件", "位置信息：用于提供所在地区的服务"), texts(root).take(2))
        assertEquals(listOf("同意", "不同意"), texts(root).takeLast(2))

        tapIn(root, "不同意")
        assertFalse(prefs.getBoolean("isShowedUserAgreement", true))
        // Refusing starts an intent with the home category, fires only closeCallback, and leaves
        // the dialog added.
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertEquals(listOf("close"), events)
        assertTrue(dialog.isAdded)
    }

    @Test
    fun permissionDialogAcknowledgeOnly() {
        val dialog = PermissionDialog.newInstance().apply { showAcknowledgeOnly = true }
        val root = show(dialog)
        // Acknowledge-only mode hides the agreement text, and texts() skips views that are not
        // shown.
        assertFalse(dialog.requireView().findViewById<TextView>(R.id.tv_content).isShown)
        assertEquals("知道了", texts(root).last())
        tapIn(root, R.id.img_close)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun textTipsDialogButtons() {
        val dialog = TextTipsDialog.newInstance().apply {
            title = "提示"
            content = "发现问题"
            clickCallback = { events += "repair" }
        }
        val root = show(dialog)
        assertEquals(listOf("提示", "发现问题", "取消", "立即修复"), texts(root))
        tapIn(root, "立即修复")
        assertEquals(listOf("repair"), events)
        // The repair button runs clickCallback but keeps the dialog added; cancel is what removes
        // it.
        assertTrue(dialog.isAdded)
        tapIn(root, "取消")
        assertFalse(dialog.isAdded)

        // A new instance with no title, content or callback can still be closed by its close
        // image.
        val second = TextTipsDialog.newInstance()
        tapIn(show(second), R.id.img_close)
        assertFalse(second.isAdded)
    }

    @Test
    fun textTipsDialogKeepsItsTextsWhenTheScreenIsRecreated() {
        show(TextTipsDialog.newInstance().apply { title = "提示"; content = "发现问题" })
        onMain { activity.recreate() } // as on a rotation
        idle()
        // recreate builds a new activity, so the reference is replaced with BaseActivity.activity
        // before the fragment is looked up.
        activity = BaseActivity.activity
        // show() passes the class's simple name as the tag, which is how the restored fragment is
        // found here.
        val restored = activity.supportFragmentManager.findFragmentByTag("TextTipsDialog") as TextTipsDialog
        assertEquals(listOf("提示", "发现问题"), texts(restored.requireDialog().window!!.decorView).take(2))
    }

    @Test
    fun gdtInstallDialogCountsShowsAndClearsThePoolFlag() {
        prefs.edit().putBoolean("gdksdkdialog_add_pool", true).commit()
        val cancel = GdtInstallDialog.newInstance()
        val root = show(cancel)
        // Showing alone moves the show counter from 0 to 1 and turns the pool flag off.
        assertEquals(1, prefs.getInt("gdksdkdialog_uv_time", 0))
        assertFalse(prefs.getBoolean("gdksdkdialog_add_pool", true))
        // Turned on again so that the read after the cancel tap shows the cancel path also clears
        // it.
        prefs.edit().putBoolean("gdksdkdialog_add_pool", true).commit()
        tapIn(root, R.id.ivCancel)
        assertFalse(cancel.isAdded)
        assertFalse(prefs.getBoolean("gdksdkdialog_add_pool", true))

        val install = GdtInstallDialog.newInstance().apply { layoutType = 1 }
        val root1 = show(install)
        assertEquals(listOf("取消", "立即安装"), texts(root1))
        // The counter keeps counting across instances: the second dialog shown makes it 2.
        assertEquals(2, prefs.getInt("gdksdkdialog_uv_time", 0))
        tapIn(root1, "立即安装")
        assertFalse(install.isAdded)
    }

    @Test
    fun bottomFragmentDialogSitsAtTheBottom() {
        val dialog = BottomFragmentDialog().apply { setOnDismissListener { events += "dismissed" } }
        show(dialog)
        val attributes = dialog.requireDialog().window!!.attributes
        assertEquals(Gravity.BOTTOM, attributes.gravity)
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, attributes.width)
        // Only the not-focusable bit is masked, so other window flags do not affect the check.
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, attributes.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        onMain { dialog.dismiss() }
        idle()
        assertEquals(listOf("dismissed"), events)
    }
}
