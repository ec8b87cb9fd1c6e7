/*
 * Tests the mine tab, its "/module_mine/normal" variant and the user centre through the launched
 * app and the test server. It covers the coins and money read from the server once a token exists,
 * the money link, and the sound switch that stops the phone water ring. It also covers an avatar
 * bound before the tab opens, a list row bound twice, the variant's head image and the user
 * centre's rows. Pages are reached with tab and push from PageTest, and preferences are read back
 * through getPrefs.
 */
package com.brivotra.module.mine.component

import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivotra.module.mine.PageTest
import com.brivotra.module.mine.adapter.MinelistAdapter
import com.brivotra.module.mine.model.MinelistEntity
import com.lib.common.BaseApplication
import com.lib.common.Kue
import com.lib.common.router.FragmentRouter
import com.lib.common.util.ScreenUtils
import com.zennora.king.fragment.WebOneFragment
import com.zennora.king.traffic.WaterRingUtils
import com.zm.module.mine.R
import configs.AppConfig
import configs.TokenStore
import configs.UserStore
import configs.getPrefs
import data.UserInfoEntity
import livedata.WxBindStateLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/** The mine tab, its "/module_mine/normal" variant and the user centre. */
class MineFragmentTest : PageTest() {

    private val app get() = BaseApplication.app

    /** Opens the mine tab and waits until its coin request has got the user a token. */
    private fun openMineTab(): String {
        launch()
        tab(3)
        // Polled, because the token comes from the tab's coin request and may not exist yet when
        // tab returns.
        waitFor("a token") { TokenStore.getToken(app).isNotEmpty() }
        return TokenStore.getToken(app)
    }

    @Test
    fun mineTabShowsTheAppNameAndTheServersCoins() {
        val token = openMineTab()
        assertEquals(app.applicationInfo.loadLabel(app.packageManager), text(R.id.txt_username))
        server.addCoins(token, 25000)
        close() // the user leaves the app and starts it again
        launch()
        tab(3)
        waitFor("the coins") { text(R.id.txt_current_coin) == "25000" }
        // 25000 coins show as 2.5, which is 10000 coins per unit of money.
        assertEquals("2.5", text(R.id.txt_current_money))
    }

    @Test
    fun moneyLabelsOpenTheMoneyPage() {
        openMineTab()
        tapText("去提现")
        assertTrue(top() is WebOneFragment)
        assertEquals(AppConfig.moneyUrl, shadowOf(webView()).lastLoadedUrl)
    }

    @Test
    fun soundSwitchTurnsOffThePhoneWaterSound() {
        // Gives every media source default info, so ShadowMediaPlayer can prepare and start the
        // ring.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        launch()
        push("/king/phone_water")
        click(shown(com.google.wifi.R.id.tv_start))
        // With the sound on, the start tap on the phone water page plays the ring.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(WaterRingUtils.player as MediaPlayer).state)
        pop()

        tab(3)
        // Takes the first shown switch in the list as the sound switch, which is on by default.
        val sound = find(shown(R.id.recycler_mine)) { it is SwitchCompat && it.isShown } as SwitchCompat
        assertTrue(sound.isChecked)
        click(sound)
        // Turning the switch off stores false under ring_open. The read's default is true, so a
        // missing key would fail this check too.
        assertFalse(getPrefs(Kue.kue).getBoolean("ring_open", true))
        push("/king/phone_water")
        click(shown(com.google.wifi.R.id.tv_start))
        // With ring_open false, no player is left after the start tap.
        assertNull(WaterRingUtils.player)
    }

    @Test
    fun avatarBoundBeforeTheTabOpensShows() {
        launch()
        // A file URI of a drawable in the source tree, resolved from the test's working directory.
        val avatar = File("src/main/res/drawable/img_head_man_r.png").toURI().toString()
        onMain { WxBindStateLiveData.value = UserInfoEntity(head_img = avatar).apply { errorCode = 0 } }
        try {
            tab(3)
            // Done when the shown bitmap has been scaled to 45 dp wide.
            waitFor("the avatar") {
                ((shown(R.id.image_head_image) as ImageView).drawable as BitmapDrawable).bitmap.width == ScreenUtils.dp2pxInt(45f)
            }
        } finally {
            // Resets the shared LiveData so later tests don't see this avatar.
            onMain { WxBindStateLiveData.value = UserInfoEntity().apply { errorCode = 0 } }
        }
    }

    /** A row the list takes back is bound to another item, as on a scroll. */
    @Test
    fun reboundRowKeepsEachSwitchToItsKeyAndShowsTheImage() {
        launch()
        // Stored before binding, so the second row's switch must show off.
        getPrefs(Kue.kue).edit().putBoolean("vibrate_open", false).commit()
        val adapter = MinelistAdapter(listOf(MinelistEntity(title = "声音", rightShowSwitch = true),
            MinelistEntity(title = "振动", rightShowSwitch = true, rightImgResId = R.drawable.img_head_man_r)), FragmentRouter)
        val row = onMain {
            adapter.onCreateViewHolder(RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }, 0).also {
                adapter.onBindViewHolder(it, 0)
                // Binds the same holder to row 0 and then to row 1, as happens to a recycled row.
                adapter.onBindViewHolder(it, 1)
            }
        }
        // Binding the sound row stored nothing under ring_open, and after the rebind the switch
        // follows vibrate_open.
        assertFalse(getPrefs(Kue.kue).contains("ring_open"))
        assertFalse(row.switchView.isChecked)
        // Row 1 has rightImgResId, so its image shows after the rebind.
        assertEquals(View.VISIBLE, row.rightImage.visibility)
    }

    @Test
    fun normalVariantHeadOpensLoginOrTheMembersCentre() {
        launch()
        // Its head image opens LoginFragment at first, and MyCenterFragment once a user with
        // member = 1 is saved.
        push("/module_mine/normal")
        assertTrue(texts().containsAll(listOf("设置", "声音", "关于")))
        click(shown(R.id.image_head_image))
        assertTrue(top() is LoginFragment)

        pop()
        // Saving the user is enough for the next tap, with no reload of the page.
        UserStore.Prefs.saveUser(app, UserInfoEntity(member = 1))
        click(shown(R.id.image_head_image))
        assertTrue(top() is MyCenterFragment)
    }

    @Test
    fun userCentreRowsShowTheUserAndLead() {
        openMineTab()
        // openMineTab leaves a stored user, and that user's user_name must be among the rows.
        val user = UserStore.Prefs.user(app)!!
        push("/module_mine/index/mycenter")
        val rows = texts()
        assertTrue(rows.toString(), rows.containsAll(listOf("头像", "用户名", user.user_name, "手机号", "微信")))

        tapText("手机号")
        assertTrue(top() is PhoneLoginFragment)
        pop()
        tapText("微信")
        // Tapping the 微信 row leaves no stored user.
        assertNull(UserStore.Prefs.user(app))
    }
}
