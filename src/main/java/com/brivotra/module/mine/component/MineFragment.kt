/*
 * Tab fragment for the personal page that shows the avatar, coin and money balances and a menu
 * list. Setup waits until onLazyLoad, which registers the LiveData observers, builds the menu list
 * and only then wires the views, because the adapter is built from whatever mineList holds at that
 * moment. A refresh broadcast goes to CoinRefreshObserver, which makes CoinInfoLiveData reload,
 * and the coin observer here then writes the new values into the two balance fields. The avatar is
 * updated from the WeChat bind state only when the fragment is at least STARTED and the reported
 * errorCode is 0.
 */
package com.brivotra.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.common.component.TabFragment
import com.lib.common.router.FragmentRouter
import com.lib.common.util.ScreenUtils
import com.brivotra.module.mine.adapter.MinelistAdapter
import com.brivotra.module.mine.helper.createSettingMenus
import com.brivotra.module.mine.model.MinelistEntity
import com.zm.module.mine.R

import configs.AppConfig
import configs.Constants
import configs.loadImage

import data.CoinInfo
import data.UserInfoEntity

import livedata.CoinInfoLiveData
import livedata.ForceRefreshLiveData
import livedata.WxBindStateLiveData

@Route(path = "/module_mine/index")
class MineFragment : TabFragment() {

    /**
     * Replaced wholesale by loadMenuItems, so it must be filled before initViews hands it to the
     * adapter.
     */
    var mineList = ArrayList<MinelistEntity>()
    /**
     * Avatar size in pixels, computed once from 45dp and passed to loadImage for the head image.
     */
    private val iconSize = ScreenUtils.dp2pxInt(45f)

    /**
     * These getters call findViewById on each access, so every use of requireView().x performs a
     * fresh lookup, with no caching.
     */
    private val View.image_head_image get() = findViewById<ImageView>(R.id.image_head_image)
    private val View.txt_username get() = findViewById<TextView>(R.id.txt_username)
    private val View.btn_login get() = findViewById<View>(R.id.btn_login)
    private val View.txt_current_coin get() = findViewById<TextView>(R.id.txt_current_coin)
    private val View.txt_current_coin_detail get() = findViewById<View>(R.id.txt_current_coin_detail)
    private val View.txt_current_money get() = findViewById<TextView>(R.id.txt_current_money)
    private val View.txt_current_money_detail get() = findViewById<View>(R.id.txt_current_money_detail)
    private val View.txt_current_money_tip get() = findViewById<View>(R.id.txt_current_money_tip)
    private val View.recycler_mine get() = findViewById<RecyclerView>(R.id.recycler_mine)

    private fun observeLiveData() {
        WxBindStateLiveData.observe(this, object : Observer<UserInfoEntity> {
            override fun onChanged(t: UserInfoEntity?) {
                // 检查Fragment是否处于活动状态
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    // Any errorCode other than 0 leaves the avatar as it was.
                    when (t!!.errorCode) {
                        0 -> {
                            requireView().image_head_image.loadImage(t.head_img, null, null, iconSize)
                            requireView().image_head_image.invalidate()
                        }
                    }
                }
            }
        })
        // A null CoinInfo emission is ignored, so both balance texts keep their previous values.
        CoinInfoLiveData.observe(this, object : Observer<CoinInfo?> {
            override fun onChanged(t: CoinInfo?) {
                t?.let {
                    // coin goes to the coin field and coin_rmb to the money field, each shown
                    // through toString().
                    requireView().txt_current_coin.text = it.coin.toString()
                    requireView().txt_current_money.text = it.coin_rmb.toString()
                }
            }
        })
        // 收到刷新通知后重新加载积分信息
        ForceRefreshLiveData.observeRefresh(this, CoinRefreshObserver)
    }



    /**
     * Stores the current wall-clock time in milliseconds as the router's last navigation time.
     */
    private fun recordVisitTime() {
        FragmentRouter.lastNavigateTime = System.currentTimeMillis()
    }

    private fun loadMenuItems() {
        // Must run before initViews, since that method passes this list to MinelistAdapter.
        mineList=createSettingMenus()
    }

    private fun initViews() {
        // Nested scrolling is disabled on the menu list.
        requireView().recycler_mine.isNestedScrollingEnabled=false
        requireView().recycler_mine.adapter = MinelistAdapter(mineList,getRouter())
        requireView().recycler_mine.layoutManager = LinearLayoutManager(context)
        requireView().btn_login.setOnClickListener {
            getRouter().push("/module_mine/index/login")
        }
        // The coin value and its detail label both open the task page with the coin URL.
        requireView().txt_current_coin.setOnClickListener {
            getRouter().push("/module_task/page", mapOf("url" to AppConfig.urls.coinUrl()))
        }
        requireView().txt_current_coin_detail.setOnClickListener {
            getRouter().push("/module_task/page", mapOf("url" to AppConfig.urls.coinUrl()))
        }
        // The money value, its detail label and its tip all open the task page with the money URL.
        requireView().txt_current_money.setOnClickListener {
            getRouter().push("/module_task/page", mapOf("url" to AppConfig.urls.moneyUrl()))
        }
        requireView().txt_current_money_detail.setOnClickListener {
            getRouter().push("/module_task/page", mapOf("url" to AppConfig.urls.moneyUrl()))
        }
        requireView().txt_current_money_tip.setOnClickListener {
            getRouter().push("/module_task/page", mapOf("url" to AppConfig.urls.moneyUrl()))
        }
        // The visit time is written only while Constants.visit reports that nothing has been
        // recorded yet.
        if (!Constants.visit.isRecorded()) {
            recordVisitTime()
        }
    }

    override fun onShow() {
        super.onShow()
    }

    /**
     * All views are touched through requireView(), so this must run after onCreateView has
     * produced the layout.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        observeLiveData()
        loadMenuItems()
        initViews()
        // The username field always shows the app name rather than any user data.
        requireView().txt_username.text = getString(R.string.app_name)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates with attachToRoot false, so the fragment machinery adds the view to the
        // container.
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun getTabTitle(): String {
        // Returns a fixed key string as the tab title, not the displayed text.
        return "wd_page"
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }


}
