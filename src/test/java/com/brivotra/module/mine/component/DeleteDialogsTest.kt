/*
 * Shows each account-deletion dialog over the launched app and taps its buttons. It checks the
 * texts shown, that each button dismisses the dialog, and that only the confirm button runs
 * deleteClick.
 */
package com.brivotra.module.mine.component

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import testing.AppTest
import testing.show
import testing.tapIn

class DeleteDialogsTest : AppTest() {

    @Before
    fun setUp() {
        launch()
    }

    @Test
    fun deleteTipsDialog() {
        val dialog = DeleteTipsDialog.newInstance().apply { tipsText = "账号已注销" }
        val root = show(dialog)
        assertEquals(listOf("账号已注销", "知道了"), texts(root))
        tapIn(root, "知道了")
        assertFalse(dialog.isAdded)
        // Dismissing also resets tipsText to an empty string.
        assertEquals("", dialog.tipsText)
    }

    @Test
    fun deleteBeforeDialogCancelAndConfirm() {
        var deletes = 0
        val cancelled = DeleteBeforeDialog.createInstance().apply { tipsText = "确定注销账号？"; deleteClick = { deletes++ } }
        val root = show(cancelled)
        assertEquals(listOf("确定注销账号？", "取消", "确认注销"), texts(root))
        tapIn(root, "取消")
        assertFalse(cancelled.isAdded)
        assertEquals(0, deletes)

        // This is a new instance, because the cancelled one was dismissed. deletes counts across
        // both dialogs, so 1 means only the confirm tap ran the callback.
        val confirmed = DeleteBeforeDialog.createInstance().apply { deleteClick = { deletes++ } }
        tapIn(show(confirmed), "确认注销")
        assertFalse(confirmed.isAdded)
        assertEquals(1, deletes)
    }
}
