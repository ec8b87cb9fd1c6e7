/*
 * Builds the fixed settings menu rows in display order: settings, sound, then about.
 */
package com.brivotra.module.mine.helper

import com.brivotra.module.mine.model.MinelistEntity
import com.zm.module.mine.R

/**
 * Setting 页菜单列表创建
 */
fun createSettingMenus(): ArrayList<MinelistEntity> {
    val allList = ArrayList<MinelistEntity>()

    val settingMenu = MinelistEntity().apply {
        title = "设置"
        router = "/module_mine/index/setting"
        icon = R.drawable.ic_shezhi
    }

    // The sound row has no router and shows a switch in place of the arrow, unlike the two
    // navigable rows around it.
    val soundMenu = MinelistEntity().apply {
        title = "声音"
        icon = R.drawable.ic_sound
        showImgArrow = false
        rightShowSwitch = true
    }

    val about = MinelistEntity().apply {
        title = "关于"
        router = "/module_mine/index/about"
        icon = R.drawable.ic_guanyu
    }

    allList.add(settingMenu)
    allList.add(soundMenu)
    allList.add(about)

    return allList
}
