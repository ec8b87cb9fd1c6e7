/*
 * Shows a tab with two grids of daily check-in icons and four tap targets that open other screens
 * by route. Each grid starts from gray entries and puts in the colored entry at the same index for
 * items saved in shared preferences. The preference keys include today's date as yyyy/MM/dd, so
 * the marks start over when the date changes. The health grid lets each item be marked once per
 * day, while the mood grid keeps a single chosen index per day.
 */
package com.zennora.king.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.edit
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.wifi.R
import com.lib.common.BaseFragment
import com.lib.common.Kue
import com.zennora.king.adapter.LifeAdapter
import com.zennora.king.data.LifeEntity

import configs.getPrefs

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LifeFragment:BaseFragment() {


    /**
     * View references set by initViews; they stay null until it runs.
     */
    var waterText: TextView? = null
    var paperText: TextView? = null
    var solarTermsText: TextView? = null

    var topImage: ImageView? = null

   var healthRecyclerView: RecyclerView? = null
   var moodRecyclerView: RecyclerView? = null

    /**
     * Colored entries with checked = true; index i matches index i of the gray list, and both
     * grids read the pairs by position.
     */
    private val healthColorList: MutableList<LifeEntity> = mutableListOf(
        LifeEntity(R.mipmap.king_health_img1, true),
        LifeEntity(R.mipmap.king_health_img2, true),
        LifeEntity(R.mipmap.king_health_img3, true),
        LifeEntity(R.mipmap.king_health_img4, true),
        LifeEntity(R.mipmap.king_health_img5, true),
        LifeEntity(R.mipmap.king_health_img6, true)
    )

    private val healthGrayList: MutableList<LifeEntity> = mutableListOf(
        LifeEntity(R.mipmap.king_health_img1_gray,false),
        LifeEntity(R.mipmap.king_health_img2_gray,false),
        LifeEntity(R.mipmap.king_health_img3_gray,false),
        LifeEntity(R.mipmap.king_health_img4_gray,false),
        LifeEntity(R.mipmap.king_health_img5_gray,false),
        LifeEntity(R.mipmap.king_health_img6_gray,false)
    )

    private val moodColorList: MutableList<LifeEntity> = mutableListOf(
        LifeEntity(R.mipmap.king_mood_img1, true),
        LifeEntity(R.mipmap.king_mood_img2, true),
        LifeEntity(R.mipmap.king_mood_img3, true),
        LifeEntity(R.mipmap.king_mood_img4, true),
        LifeEntity(R.mipmap.king_mood_img5, true),
        LifeEntity(R.mipmap.king_mood_img6, true)
    )

    private val moodGrayList: MutableList<LifeEntity> = mutableListOf(
        LifeEntity(R.mipmap.king_mood_img1_gray,false),
        LifeEntity(R.mipmap.king_mood_img2_gray,false),
        LifeEntity(R.mipmap.king_mood_img3_gray,false),
        LifeEntity(R.mipmap.king_mood_img4_gray,false),
        LifeEntity(R.mipmap.king_mood_img5_gray,false),
        LifeEntity(R.mipmap.king_mood_img6_gray,false)
    )

    /**
     * Lists handed to the adapters: setupRecyclerViews rebuilds them, and the click handlers
     * replace their entries in place.
     */
    private val moodList:MutableList<LifeEntity> = mutableListOf()
    private val healthList:MutableList<LifeEntity> = mutableListOf()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tab1, container, false)
    }

    /**
     * Gives one key suffix per calendar day, zero-padded, using the device clock.
     */
    private fun formatCurrentDate(): String {
        val currentDate = Date() // 获取当前日期
        val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
        return dateFormat.format(currentDate)
    }

    private fun setupRecyclerViews() {
        // Fills the list with gray entries first so the loop below can replace them by index.
        healthList.clear()
        healthList.addAll(healthGrayList)
        for (i in healthList.indices) {
            // A key such as "health_2_" plus today's date; a missing key reads as false, so the
            // item stays gray.
            val isSet = Kue.kue.getPrefs().getBoolean("health_${i}_${formatCurrentDate()}", false)
             if (isSet){
                 healthList[i] = healthColorList[i]
             }else{
                 healthList[i] = healthGrayList[i]
             }
        }
        val healthAdapter = LifeAdapter()
        healthAdapter.setNewInstance(healthList)
        // The entry's checked flag tells the two cases apart: a colored entry is already marked
        // today, and a gray one is swapped, saved and redrawn.
        healthAdapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
              val entity = healthList.get(position)
                if (entity.checked){
                    showToast("您已经打过卡！")
                }else{
                    showToast("打卡成功！")
                    healthList[position] = healthColorList[position]
                    Kue.kue.getPrefs().edit {
                        putBoolean("health_${position}_${formatCurrentDate()}", true)
                    }
                    adapter.notifyDataSetChanged()
                }
            }



        })


        // Three columns, so the six health items form two rows.
        healthRecyclerView?.layoutManager = GridLayoutManager(requireContext(), 3)
        healthRecyclerView?.adapter = healthAdapter

        moodList.clear()
        moodList.addAll(moodGrayList)
        // This is -1 when no mood is saved today; a saved value is used to index both mood lists.
        val itemIndex:Int = Kue.kue.getPrefs().getInt("mood_${formatCurrentDate()}", -1)
        if (itemIndex>=0){
            moodList[itemIndex] = moodColorList[itemIndex]
        }
        val moodAdapter = LifeAdapter()
        moodAdapter.setNewInstance(moodList)
        moodAdapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
              // Reads preferences rather than moodList, so only the first tap of the day is stored
              // and later taps only show a toast.
              val itemIndex:Int = Kue.kue.getPrefs().getInt("mood_${formatCurrentDate()}", -1)
                if (itemIndex>=0){
                    showToast("今日心情已设置！")
                }else{
                    showToast("今日心情设置成功！")
                    Kue.kue.getPrefs().edit {
                        putInt("mood_${formatCurrentDate()}", position)
                    }
                    moodList[position] = moodColorList[position]
                }
                // Runs in both branches, including when nothing changed.
                adapter.notifyDataSetChanged()
            }
        })
        // Four columns, so the six mood items form a row of four and a row of two.
        moodRecyclerView?.layoutManager = GridLayoutManager(requireContext(), 4)
        moodRecyclerView?.adapter = moodAdapter

    }

    private fun initViews() {
        // Called from onViewCreated, so view is set here; an id missing from the layout leaves its
        // field null, and the ?. calls below then do nothing.
        waterText = view?.findViewById(R.id.tv_water)
        paperText = view?.findViewById(R.id.tv_paper)
        solarTermsText = view?.findViewById(R.id.tv_jieqi)
        topImage = view?.findViewById(R.id.iv_top)
        healthRecyclerView = view?.findViewById(R.id.rv_health)
        moodRecyclerView = view?.findViewById(R.id.rv_mood)
        // Each tap pushes a route string on the router returned by getRouter.
        waterText?.setOnClickListener{
            getRouter().push("/king/phone_water")
        }

        paperText?.setOnClickListener{
            getRouter().push("/king/paper_size_query")
        }
        solarTermsText?.setOnClickListener{
            getRouter().push("/king/24solarterms")
        }
        topImage?.setOnClickListener(){
            getRouter().push("/king/app_des")
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before setupRecyclerViews, which sets adapters on the RecyclerView fields
        // found here.
        initViews()
        setupRecyclerViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
