/*
 * Runs a timed Wi-Fi check screen in two phases. A first countdown marks the list rows done one by
 * one and fills the bar to 50. Its onFinish swaps the animations and starts a second countdown,
 * which fills the bar to 100 and replaces this page with the result route. Meanwhile a
 * TrafficTimer posts speed text to handler, which stores it in speedLevel, and the second Lottie
 * animation's frames are checked against that level to decide where it stops. onDestroy cancels
 * both countdowns and the speed timer.
 */
package com.zennora.king.fragment

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.wifi.R
import com.lib.common.BaseFragment
import com.zennora.king.adapter.AccountOrPayAdapter
import com.zennora.king.data.SecurityAccountOrPay
import com.zennora.king.traffic.TrafficCounter
import com.zennora.king.traffic.TrafficTimer

/**
 * Wi-Fi 安全检测 Fragment。
 *
 * 页面包含两个阶段：
 * 1. 逐项播放安全检测列表，同时使用 [TrafficTimer] 实时展示当前网速；
 * 2. 播放在线设备与最大网速检测动画，并根据当前网速档位在对应区间停止动画。
 */
@Route(path = "/king/wifi_scan")
class FragmentWifiSafety : BaseFragment() {
    var toolbar: Toolbar? = null
    var tvWifiDesc: AppCompatTextView? = null
    var tvSpeedNumber: AppCompatTextView? = null
    var recyclerView: RecyclerView? = null
    var progressBar: ProgressBar? = null
    var lottieWifiTwo: LottieAnimationView? = null
    var lottieWifiOne: LottieAnimationView? = null
    var layoutLottieTwo: ConstraintLayout? = null
    private var timerOne: CountDownTimer? = null
    private var timerTwo: CountDownTimer? = null
    private lateinit var wifiAdapter: AccountOrPayAdapter
    private var wifiSpeedTester: TrafficTimer? = null
    /**
     * Holds the last speed text from handler. It starts at "0", the level that never cancels the
     * animation, and it must parse as an integer because checkAnimationProgress calls toInt on it.
     */
    private var speedLevel = "0"
    /**
     * Stays true until the second animation first reaches a fraction of exactly 1f; no speed-based
     * cancel happens before that.
     */
    private var isFirstAnimation = true

    /**
     * Receives speed updates from TrafficTimer on the main thread. Message what
     * [TrafficTimer.MSG_SPEED] carries the speed text in obj.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                TrafficTimer.MSG_SPEED -> {
                    speedLevel = msg.obj as String
                    tvSpeedNumber?.text = speedLevel
                }
            }
        }
    }

    /**
     * Runs on every frame of the second animation. On later passes the speed level selects a
     * fraction band, and the first frame inside that band cancels the animation, so a higher level
     * stops it earlier. Example: level 30 falls in 21..50, so the animation stops once its
     * fraction is between 0.65 and 0.74. Level 0 never stops it, and a level above 500 or below 0
     * stops it on the first frame.
     */
    private fun checkAnimationProgress(animation: ValueAnimator) {
        val progress = animation.animatedFraction
        if (!isFirstAnimation) {
            when (speedLevel.toInt()) {
                0 -> {}
                1 -> if (progress in 0.98..0.99) animation.cancel()
                2 -> if (progress in 0.96..0.98) animation.cancel()
                3 -> if (progress in 0.91..0.96) animation.cancel()
                in 4..10 -> if (progress in 0.85..0.9) animation.cancel()
                in 11..20 -> if (progress in 0.75..0.84) animation.cancel()
                in 21..50 -> if (progress in 0.65..0.74) animation.cancel()
                in 51..100 -> if (progress in 0.55..0.64) animation.cancel()
                in 101..200 -> if (progress in 0.45..0.54) animation.cancel()
                in 201..500 -> if (progress in 0.25..0.44) animation.cancel()
                else -> animation.cancel()
            }
        } else if (progress == 1f) {
            isFirstAnimation = false
        }
    }

    /**
     * Holds the list rows in display order. Only the first row starts with scanState 1, so it
     * shows as in progress before the first tick; later rows get it as the countdown reaches them.
     */
    private val securityItems = listOf(
        SecurityAccountOrPay(
            "检测wifi网络是否存在风险",
            scanState = 1
        ),
        SecurityAccountOrPay("检测wifi网络是否被监听"),
        SecurityAccountOrPay("检测wifi网络当前连接设备数"),
        SecurityAccountOrPay("检测wifi网络传输能力"),
        SecurityAccountOrPay("最大网速检测"),
        SecurityAccountOrPay("网络延时检测")
    )


    /**
     * Binds the views, fills the list, starts the speed timer and then the first countdown.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()

        //获取view实例
        toolbar = view?.findViewById(R.id.top_toolbar)
        tvWifiDesc = view?.findViewById(R.id.tv_wifi_desc)
        tvSpeedNumber = view?.findViewById(R.id.tv_speed_number)
        recyclerView = view?.findViewById(R.id.rv_wifi_safety)
        progressBar = view?.findViewById(R.id.progress_view)
        lottieWifiTwo = view?.findViewById(R.id.lottie_wifi_two)
        lottieWifiOne = view?.findViewById(R.id.lottie_wifi_one)
        layoutLottieTwo = view?.findViewById(R.id.layout_lottie_two)

        //顶部toolbar返回
        toolbar?.setNavigationOnClickListener {
            router.popSafely()
        }

        tvWifiDesc?.text = "正在检测网络安全性能"

        //安全性检测列表项
        recyclerView?.layoutManager = LinearLayoutManager(context)
        wifiAdapter = AccountOrPayAdapter()
        wifiAdapter.addData(securityItems)
        recyclerView?.adapter = wifiAdapter

        //当前网速实时展示
        try {
            // Speed text comes back through handler. If this block throws, speedLevel stays "0"
            // and the speed label is never updated.
            wifiSpeedTester = TrafficTimer(activity, TrafficCounter(), handler)
                .setInitialDelay(1000L)
                .setPeriod(2000L)
            wifiSpeedTester?.start()
        } catch (e: Exception) {
            //测速启动失败时不展示实时网速
        }

        //风险检测进度动画
        val scanTimer: CountDownTimer = object : CountDownTimer(
            SCAN_DURATION_MS,
            SCAN_ITEM_INTERVAL_MS
        ) {
            // Elapsed time divided by the 650 ms step gives the row that just finished; that row
            // gets scanState 0 and its icon, and the next row gets scanState 1. Example: about
            // 1300 ms elapsed gives index 2, so row 2 finishes, row 3 starts, and the bar goes to
            // 20.
            override fun onTick(millisUntilFinished: Long) {
                val index = ((SCAN_DURATION_MS - millisUntilFinished) / SCAN_ITEM_INTERVAL_MS).toInt()
                try {
                    wifiAdapter.data[index].scanState = 0
                    // For the last row, index + 1 is past the six items; the catch below takes
                    // that throw, and onFinish marks the last row itself.
                    wifiAdapter.data[index + 1].scanState = 1
                    wifiAdapter.data[index].iconShow = true
                    wifiAdapter.notifyItemRangeChanged(index, 2)
                    //列表自动滚动
                    recyclerView?.scrollToPosition(index)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        progressBar?.setProgress(index * 10, true)
                    } else {
                        progressBar?.progress = index * 10
                    }
                } catch (e: Exception) {
                    //do nothing
                }
            }

            // Closes phase one whatever the last tick reached: it marks the final row done, shows
            // the second animation layout, sets the bar to 50 and starts phase two.
            override fun onFinish() {
                val index = wifiAdapter.data.size - 1
                wifiAdapter.data[index].scanState = 0
                wifiAdapter.data[index].iconShow = true
                wifiAdapter.notifyItemChanged(index)
                setLayoutsVisible(true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar?.setProgress(5 * 10, true)
                } else {
                    progressBar?.progress = 5 * 10
                }
                //开始检测最大网速
                startMaxSpeedTest()
            }
        }

        // start returns the same timer, so timerOne keeps the running countdown for onDestroy to
        // cancel.
        timerOne = scanTimer.start()

    }

    /**
     * Passing true hides the first animation and shows the second layout; false does the reverse.
     */
    private fun setLayoutsVisible(isShow: Boolean) {
        if (isShow) {
            lottieWifiOne?.isGone = true
            layoutLottieTwo?.isVisible = true
        } else if (isShow.not()) {
            lottieWifiOne?.isVisible = true
            layoutLottieTwo?.isGone = true
        }
    }

    @SuppressLint("RestrictedApi")
    private fun startMaxSpeedTest() {
        tvWifiDesc?.text = "正在扫描网络在线设备"
        //在线设备检测动画
        lottieWifiTwo?.repeatCount = 1
        // With repeatCount 1 the animation plays twice. The first pass runs to the end, and
        // checkAnimationProgress may cut the second pass short according to the current speed
        // level.
        lottieWifiTwo?.addAnimatorUpdateListener { animation ->
            checkAnimationProgress(animation)
        }

        //最大网速检测动画
        val maxSpeedTimer: CountDownTimer = object : CountDownTimer(
            MAX_SPEED_DURATION_MS,
            1000L
        ) {
            override fun onTick(millisUntilFinished: Long) {
                // The +1 counts the first tick as step 1. Example: about 2000 ms elapsed gives
                // index 3, the bar goes to 80, and the label switches to the top-speed text.
                val index = (((MAX_SPEED_DURATION_MS - millisUntilFinished) / 1000) + 1).toInt()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar?.setProgress((index * 10) + (5 * 10), true)
                } else {
                    progressBar?.progress = (index * 10) + (5 * 10)
                }

                if (index > 2) {
                    tvWifiDesc?.text = "正在进行最高网速测试"
                }
            }

            override fun onFinish() {
                // Only a still-visible fragment completes the bar and swaps routes, popping this
                // page before pushing the result page.
                if (isVisible) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        progressBar?.setProgress(100, true)
                    } else {
                        progressBar?.progress = 100
                    }
                    router.popSafely()
                    router.push("/king/wifi_safety")
                }
            }
        }

        timerTwo = maxSpeedTimer.start()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wifi_safety_loading, container, false)
    }

    /**
     * Cancelling both countdowns stops their ticks and the routing in onFinish after the fragment
     * is gone; stopping the speed timer ends its messages to handler.
     */
    override fun onDestroy() {
        timerOne?.cancel()
        timerTwo?.cancel()
        wifiSpeedTester?.stop()
        super.onDestroy()
    }

    companion object {
        /**
         * Phase one lasts 4000 ms in 650 ms steps, enough to step through six rows; phase two
         * lasts 5000 ms in 1000 ms steps, taking the bar from 50 to 100.
         */
        const val SCAN_DURATION_MS = 4000L
        const val SCAN_ITEM_INTERVAL_MS = 650L
        const val MAX_SPEED_DURATION_MS = 5000L
    }
}
