/*
 * Runs a settings screen that shows the app version, a contact line, an ad-subscription switch,
 * the cache size with a clear action, and an account-deletion dialog, plus a hidden reveal of
 * device identifiers. Views are wired only when onLazyLoad runs, because initViews needs the
 * layout that onCreateView inflated. Constants.JunkSizeHolder is the shared state: it supplies the
 * version and identifiers, and the ad switch writes to it. Cache work runs in background
 * coroutines and posts results to the main thread.
 */
package com.brivotra.module.mine.component

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.common.BaseActivity
import com.lib.common.BaseFragment
import com.brivotra.module.mine.helper.CacheManager
import com.zm.module.mine.R
import configs.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Route(path = "/module_mine/index/setting")
class SystemSettingFragment : BaseFragment() {

    /**
     * Counts taps on the version row; it returns to 0 after each reveal, so the identifiers appear
     * on every 21st tap.
     */
    private var versionClickCount = 0

    /**
     * Built once when the fragment is created and reused on every show.
     */
    private val deleteDialog = DeleteBeforeDialog.createInstance().apply {
        tipsText = "账号注销后，此账号的全部数据信息将被彻底删除且不可恢复，确认要注销吗?"
        deleteClick = {
        }
    }


    override fun onLazyLoad() {
        super.onLazyLoad()
        initViews()
    }

    /**
     * Turns the immersion bar on here; onDestroyView turns it off again, so both host checks must
     * stay in step.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is BaseActivity) {
            activity.initImmersionBar(true)

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_system_setting_clean, container, false)
    }

    /**
     * Must run after onCreateView, because each requireView call throws when there is no view.
     */
    private fun initViews() {
        val headerTitle = requireView().findViewById<TextView>(R.id.name_toolbar)
        headerTitle.text = "设置"
        val versionName = requireView().findViewById<TextView>(R.id.app_version_name)
        val holder = Constants.JunkSizeHolder
        versionName.text = holder.versionName
        val toolbar = requireView().findViewById<Toolbar>((R.id.toolbar))
        toolbar?.setNavigationOnClickListener {

            router.popSafely()
        }
        val qqText = requireView().findViewById<TextView>(R.id.tv_qq)
        qqText.text = "qq:123456789"
        requireView().findViewById<ConstraintLayout>(R.id.layout_normal_qs).setOnClickListener {

            router.push("/module_mine/index/normal_qs")
        }
        val adSwitch = requireView().findViewById<Switch>(R.id.switch_ad)
        // The saved state is applied before the listener is attached, so this first assignment
        // neither writes the holder nor shows a toast.
        adSwitch.isChecked = holder.isAdEnabled
        requireView().findViewById<Switch>(R.id.switch_ad).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                holder.isAdEnabled = true
                showToast("您已开启广告订阅")
            } else {

                holder.isAdEnabled = false
                showToast("您已关闭广告订阅")
            }
        }
        requireView().findViewById<TextView>(R.id.btn_log_off).setOnClickListener {
            showDeleteDialog()
        }
        requireView().findViewById<ConstraintLayout>(R.id.app_version).setOnClickListener {
            versionClickCount++
            // 连续点击版本号 21 次后显示并复制设备标识
            if (versionClickCount >= 21) {
                // The toast and the clipboard get the same three-line text, one line each for qid,
                // udi and uid.
                showToast("qid:${holder.qid}" + "\n" + "udi:${holder.udi}" + "\n" + "uid:${holder.uid}", Toast.LENGTH_LONG)
                val clipboard = BaseActivity.getCurrentActivity()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText(holder.clipLabel, "qid:${holder.qid}" + "\n" + "udi:${holder.udi}" + "\n" + "uid:${holder.uid}")
                clipboard.setPrimaryClip(clip)
                versionClickCount = 0


            }
        }
        initEvents()
        initCacheText()
    }

    private fun initEvents() {

    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Read into a local so the type check and the call use the same reference.
        val activity: Activity? = activity
        if (activity is BaseActivity) {
            activity.initImmersionBar(false)
        }
    }

    private fun initCacheText() {
        // Sizing the cache directory runs off the main thread. The text is set on Main through
        // view?, so nothing happens if the fragment lost its view in the meantime.
        GlobalScope.launch {
            val cacheFile = BaseActivity.activity.cacheDir
            val cacheSize = CacheManager.formatFileSize(cacheFile)
            GlobalScope.launch(Dispatchers.Main) {
                view?.findViewById<TextView>(R.id.number_cache)?.text = cacheSize
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.clear_cache).setOnClickListener {
            val dialog = AlertDialog.Builder(BaseActivity.activity)
            dialog.setPositiveButton("确认") { _, _ ->
                view?.findViewById<ProgressBar>(R.id.progressbar_loading)?.visibility = View.VISIBLE
                GlobalScope.launch {
                    CacheManager.clearCache(BaseActivity.activity)
                    GlobalScope.launch(Dispatchers.Main) {
                        view?.findViewById<ProgressBar>(R.id.progressbar_loading)?.visibility = View.GONE
                        view?.findViewById<TextView>(R.id.number_cache)?.text = "0.00 KB"
                        showToast("缓存清理完成")
                    }
                }
            }
            dialog.setNegativeButton("取消", null)

            dialog.setTitle("确定要删除所有缓存？")

            dialog.show()
        }

    }


    private fun showDeleteDialog() {
        try {
            // An instance that is still added is dismissed first, because a fragment cannot be
            // shown twice. Any throwable is swallowed, so a failed show leaves the screen as it
            // was.
            if (deleteDialog.isAdded) {
                deleteDialog.dismissAllowingStateLoss()
            }
            deleteDialog.show(BaseActivity.activity.supportFragmentManager, "showDelete")
        } catch (e: Throwable) {

        }
    }

}
