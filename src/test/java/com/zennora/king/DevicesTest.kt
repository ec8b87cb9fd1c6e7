package com.zennora.king

import android.view.View
import com.google.gson.JsonParser
import com.lib.common.Kue
import configs.sharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Device self-check and device management, from tab 0. */
class DevicesTest : KingTest() {

    @Test
    fun selfCheckMarksTheRowChecked() {
        launch()
        press("设备自检")
        // The row is the parent of its check button.
        val row = find(shown(R.id.recyclerView)) { it.id == R.id.tv_btn_check }!!.parent as View
        // the wait dialog shows while the row is being checked (read at the tap: its spinner runs the clock on)
        val during = onMain {
            row.performClick()
            texts()
        }
        assertTrue(during.toString(), during.contains("正在检查..."))
        // Long enough for the check to end and the wait dialog to close.
        pass(2500)
        // The last text in each row: only the tapped first row is checked.
        assertEquals(listOf("已检查", "立马检查"), rows(R.id.recyclerView).map { it.last() }.take(2))
        assertFalse(shows("正在检查..."))
    }

    private fun add(name: String) {
        press(R.id.iv_add)
        type(R.id.tv_1_value, name)
        press("保存")
    }

    private fun names() = rows(R.id.recyclerView).map { it.first() }

    @Test
    fun addListAndDeleteDevices() {
        launch()
        press("设备管理")
        assertTrue(shows("暂无设备，点击右上角添加"))
        add("路由器")
        // A new device shows placeholder dates and "暂无" for its notes.
        assertEquals(listOf(listOf("路由器", "-年-月-日", "-年-月-日", "暂无")), rows(R.id.recyclerView))
        assertFalse(shows("暂无设备，点击右上角添加"))
        // The delete icon of the only row.
        press(find(shown(R.id.recyclerView)) { it.id == R.id.iv_delete }!!)
        assertEquals(emptyList<String>(), names())
        assertTrue(shows("暂无设备，点击右上角添加"))
    }

    @Test
    fun addWithoutNameToasts() {
        launch()
        press("设备管理")
        press(R.id.iv_add)
        type(R.id.tv_notes, "客厅")
        press("保存")
        // A name is required; notes alone are not saved.
        assertEquals("请输入设备名称", toast())
        // the dialog stays, with what was typed
        assertEquals("客厅", text(R.id.tv_notes))
        assertEquals(emptyList<String>(), names())
    }

    /** A delete takes the row's current position, not the one it had when it was bound. */
    @Test
    @Config(qualifiers = "h800dp") // a phone that shows the three rows
    fun deleteTakesTheTappedRowAfterEarlierDeletes() {
        launch()
        press("设备管理")
        listOf("甲", "乙", "丙").forEach { add(it) }
        fun delete(name: String) = press(find(shown(R.id.recyclerView)) {
            it.id == R.id.iv_delete && texts(it.parent as View).first() == name
        }!!)
        // Newest first: added 甲, 乙, 丙, listed 丙, 乙, 甲.
        assertEquals(listOf("丙", "乙", "甲"), names())
        delete("丙")
        assertEquals(listOf("乙", "甲"), names())
        // 甲 was bound at position 2 but sits at 1 after 丙 went; the wrong position would delete
        // another row.
        delete("甲")
        assertEquals(listOf("乙"), names())
        // device_list is a JSON array of objects with a "name" field.
        val kept = JsonParser().parse(Kue.kue.sharedPrefs().getString("device_list", null)).asJsonArray
        assertEquals(listOf("乙"), kept.map { it.asJsonObject["name"].asString })
        // the page lists what was kept when it opens again
        press(R.id.iv_back)
        press("设备管理")
        assertEquals(listOf("乙"), names())
    }
}
