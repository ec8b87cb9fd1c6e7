/*
 * Checks the pages reached from the mine tab's rows by driving the launched app through PageTest's
 * helpers: launch, tab and tapText to move, and top, text, texts and toast to read what is on
 * screen. Every test calls launch before it opens tab 3 and taps a row, so that order must hold.
 * Global state the pages write, such as Constants.JunkSizeHolder and the clipboard, is read back
 * directly to confirm what the UI reports.
 */
package com.brivotra.module.mine.component

import android.content.ClipboardManager
import android.content.DialogInterface
import android.os.Environment
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.brivotra.module.mine.PageTest
import com.zennora.king.fragment.WebOneFragment
import com.zm.module.mine.R
import configs.AppConfig
import configs.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/** About, settings and the FAQ page, from the mine tab's rows. */
class SystemSettingFragmentTest : PageTest() {

    /**
     * Launches the app, switches to tab 3 and taps the row whose text matches, leaving that row's
     * page on top.
     */
    private fun openRow(row: String) {
        launch()
        tab(3)
        tapText(row)
    }

    @Test
    fun aboutShowsTheVersionAndTheAgreement() {
        openRow("关于")
        assertTrue(top() is AboutFragment)
        assertEquals("关于我们", text(R.id.name_toolbar))
        assertEquals("1.0.0", text(R.id.text_version))
        tapText("《用户协议》")
        assertTrue(top() is WebOneFragment)
        // Tapping the agreement link pushes a WebOneFragment whose WebView was last asked to load
        // the release agreement URL, as Robolectric's shadow records each loadUrl.
        assertEquals(AppConfig.Urls.agreementRelease(), shadowOf(webView()).lastLoadedUrl)
    }

    @Test
    fun settingsShowTheCacheSizeAndClearIt() {
        // External storage is reported as mounted before launch, so the page sees a mounted store
        // when it sizes the cache.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        launch()
        // Writes 1536 × 1024 = 1,572,864 bytes under cacheDir/pages, creating the folder first
        // because writeBytes does not; 1536 KB divided by 1024 gives the "1.50 MB" expected below.
        val cached = File(activity.cacheDir, "pages/page.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(1536 * 1024)) }
        tab(3)
        tapText("设置")
        assertTrue(top() is SystemSettingFragment)
        assertEquals("1.0.0", text(R.id.app_version_name))
        // The size appears some time after the page opens, so the test polls for it instead of
        // reading it once.
        waitFor("the cache size") { text(R.id.number_cache) == "1.50 MB" }

        click(shown(R.id.clear_cache))
        // The negative button dismisses the confirmation without clearing, so the file must still
        // be there.
        click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE))
        assertTrue(cached.exists())
        click(shown(R.id.clear_cache))
        click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        // The positive button starts the clear, and only the toast marks its end; after it the
        // size reads 0.00 KB and the file is gone.
        waitFor("the cache to clear") { toast() == "缓存清理完成" }
        assertEquals("0.00 KB", text(R.id.number_cache))
        assertFalse(cached.exists())
    }

    @Test
    fun faqRowOpensTheFaqPage() {
        openRow("设置")
        tapText("常见问题")
        assertTrue(top() is NormalQsFragment)
        assertTrue(texts().contains("常见问题"))
    }

    @Test
    fun adSwitchSavesTheChoiceAndToastsIt() {
        openRow("设置")
        // The switch is toggled by tapping its label. The first tap turns it off, so it starts on,
        // and each tap writes the choice to JunkSizeHolder.isAdEnabled and toasts it.
        tapText("广告订阅")
        assertEquals("您已关闭广告订阅", toast())
        assertFalse(Constants.JunkSizeHolder.isAdEnabled)
        tapText("广告订阅")
        assertEquals("您已开启广告订阅", toast())
        assertTrue(Constants.JunkSizeHolder.isAdEnabled)
    }

    @Test
    fun deletionDialogCancelsAndConfirms() {
        openRow("设置")
        // Looks the dialog up by its tag on every call, so a null result shows it has been removed
        // from the fragment manager.
        val dialog = { activity.supportFragmentManager.findFragmentByTag("showDelete") as DialogFragment? }
        tapText("注销账号")
        assertTrue(dialog()!!.dialog!!.isShowing)
        assertTrue(texts(dialog()!!.requireView()).contains("账号注销后，此账号的全部数据信息将被彻底删除且不可恢复，确认要注销吗?"))
        // Both tv_not here and tv_know below close the dialog and remove its fragment.
        click(dialog()!!.requireView().findViewById(R.id.tv_not))
        assertNull(dialog())

        tapText("注销账号")
        click(dialog()!!.requireView().findViewById(R.id.tv_know))
        assertNull(dialog())
    }

    @Test
    fun twentyOneTapsOnTheVersionCopyTheIds() {
        openRow("设置")
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        // Twenty taps leave the clipboard untouched; the twenty-first copies the ids and toasts
        // the same text.
        repeat(20) { click(shown(R.id.app_version)) }
        assertFalse(clipboard.hasPrimaryClip())
        click(shown(R.id.app_version))
        val ids = clipboard.primaryClip!!.getItemAt(0).text.toString()
        assertEquals(toast(), ids)
        val holder = Constants.JunkSizeHolder
        // The copied text is three lines, qid, udi and uid, each written as name:value from
        // JunkSizeHolder.
        assertEquals("qid:${holder.qid}\nudi:${holder.udi}\nuid:${holder.uid}", ids)
    }
}
