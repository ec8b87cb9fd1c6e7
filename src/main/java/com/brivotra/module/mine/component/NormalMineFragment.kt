/*
 * Shows a lazily loaded tab page with a settings list and sends taps on its login button, coin and
 * money texts and head image to router destinations. When the tab first loads, onLazyLoad fills
 * mineItems from createSettingMenus and then runs initViews. That order matters because the
 * adapter is handed the mineItems list that is current at that moment. ARouter registers the page
 * under "/module_mine/normal".
 */
package com.brivotra.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.common.component.TabFragment
import com.brivotra.module.mine.adapter.MinelistAdapter
import com.brivotra.module.mine.helper.createSettingMenus
import com.brivotra.module.mine.model.MinelistEntity
import com.zm.module.mine.R

import configs.AppConfig
import configs.Constants

@Route(path = "/module_mine/normal")
class NormalMineFragment: TabFragment() {

    /**
     * loadMineItems replaces this list rather than filling it in place, so the adapter keeps
     * whichever instance existed when initViews ran.
     */
    var mineItems: ArrayList<MinelistEntity> = arrayListOf()

    private fun loadMineItems(){
        mineItems = createSettingMenus()
    }

    private fun initViews(){
        // Every lookup goes through requireView(), so initViews works only after onCreateView has
        // returned the inflated layout.
        val recycler_mine = requireView().findViewById<RecyclerView>(R.id.recycler_mine)
        val btn_login = requireView().findViewById<View>(R.id.btn_login)
        val txt_current_coin = requireView().findViewById<View>(R.id.txt_current_coin)
        val txt_current_coin_detail = requireView().findViewById<View>(R.id.txt_current_coin_detail)
        val txt_current_money = requireView().findViewById<View>(R.id.txt_current_money)
        val txt_current_money_detail = requireView().findViewById<View>(R.id.txt_current_money_detail)
        val txt_current_money_tip = requireView().findViewById<View>(R.id.txt_current_money_tip)
        val image_head_image = requireView().findViewById<View>(R.id.image_head_image)
        //初始化我的页面列表
        recycler_mine.isNestedScrollingEnabled = false
        // The adapter receives the router as well as the items, so list rows can navigate on their
        // own.
        recycler_mine.adapter =  MinelistAdapter(mineItems, router)
        recycler_mine.layoutManager = LinearLayoutManager(context)
        btn_login.setOnClickListener {
            router.push("/module_mine/index/login")
        }
        // Both coin texts open the same task page with AppConfig.coinUrl under the "url" key. The
        // three money texts below do the same with AppConfig.moneyUrl.
        txt_current_coin.setOnClickListener {
            router.push("/module_task/page",mapOf(Pair("url", AppConfig.coinUrl)))
        }
        txt_current_coin_detail.setOnClickListener {
            router.push("/module_task/page",mapOf(Pair("url",AppConfig.coinUrl)))
        }
        txt_current_money.setOnClickListener {
            router.push("/module_task/page",mapOf(Pair("url", AppConfig.moneyUrl)))
        }
        txt_current_money_detail.setOnClickListener {
            router.push("/module_task/page",mapOf(Pair("url", AppConfig.moneyUrl)))
        }
        txt_current_money_tip.setOnClickListener {
            router.push("/module_task/page",mapOf(Pair("url", AppConfig.moneyUrl)))
        }
        // Which page opens depends on Constants.isNotLoggedIn() at the time of the tap.
        image_head_image.setOnClickListener {
            if (Constants.isNotLoggedIn()){
                router.push("/module_mine/index/login")
            }else{
                router.push("/module_mine/index/mycenter")
            }
        }
    }
    override fun onLazyLoad() {
        super.onLazyLoad()
        // initData runs first, then the list is built, then the views are wired, so the list
        // exists before the adapter is created.
        initData()
        loadMineItems()
        initViews()
    }

    private fun initData() {
    }

    override fun getTabTitle(): String {
        // Returns a fixed key string, not a translated title.
        return "normal_wd_page"
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment returns the view itself and the container
        // attaches it.
        return inflater.inflate(R.layout.fragment_mine_normal, container, false)
    }
}
