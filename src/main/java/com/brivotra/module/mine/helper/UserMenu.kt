/*
 * Builds the four user-profile rows from a UserInfoEntity, in order: avatar, user name, phone,
 * WeChat. Each row takes its right-side content from the entity: a remote image or fallback
 * drawable, the name, or a bound/unbound label.
 */
package com.brivotra.module.mine.helper

import com.brivotra.module.mine.model.MinelistEntity
import com.zm.module.mine.R
import configs.Constants
import data.UserInfoEntity

/**
 * 用户中心菜单列表创建
 */
fun createUserMenus(userInfoEntity: UserInfoEntity): ArrayList<MinelistEntity> {
    val allList = ArrayList<MinelistEntity>()

    val headImg = MinelistEntity()
    val nickName = MinelistEntity()
    val phoneNum = MinelistEntity()
    val wxAccount = MinelistEntity()

    // A non-empty head_img is shown as is; a null or empty one falls back to a bundled avatar
    // chosen by the global Constants.gender, where 1 picks the male image and any other value the
    // female one.
    if (userInfoEntity.head_img != null && userInfoEntity.head_img!!.isNotEmpty()) {
        headImg.rightImg = userInfoEntity.head_img!!
    } else {
        headImg.rightImgResId = if (Constants.gender == 1) {
            R.drawable.img_head_man_r
        } else {
            R.drawable.img_head_woman_r
        }
    }
    headImg.title = "头像"
    headImg.router = "/module_mine/index/setting"
    headImg.showImgArrow = false

    nickName.title = "用户名"
    nickName.rightText = userInfoEntity.user_name
    nickName.showImgArrow = false

    phoneNum.title = "手机号"
    // Only an unbound phone gets a router, to the phone login page, so a bound phone row keeps an
    // empty router.
    if (userInfoEntity.bindPhone != null && userInfoEntity.bindPhone!!.isNotEmpty()) {
        phoneNum.rightText = "已绑定"
    } else {
        phoneNum.rightText = "未绑定"
        phoneNum.router = "/module_mine/index/phonelogin"
    }

    wxAccount.title = "微信"
    // Unlike the phone row, the WeChat row gets no router whether bound or not.
    if (userInfoEntity.bindWx != null && userInfoEntity.bindWx!!.isNotEmpty()) {
        wxAccount.rightText = "已绑定"
    } else {
        wxAccount.rightText = "未绑定"
    }

    allList.add(headImg)
    allList.add(nickName)
    allList.add(phoneNum)
    allList.add(wxAccount)

    return allList
}
