/*
 * Shows a full-screen install prompt in one of two layouts, chosen by layoutType before the view
 * is created. Each show increments a show counter, clears an add-pool flag in shared preferences
 * and reports a show event. The install and cancel handlers report their own events and then
 * dismiss through the overridden dismissAllowingStateLoss, which clears the same flag again.
 * Full-screen window settings are applied at several lifecycle points, with onStart last. show
 * falls back to a commit that allows state loss when the normal show throws because state was
 * already saved.
 */
package component

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.reminder.GdtEventTracker
import com.lib.common.Kue
import com.lib.common.util.ReportLogger
import com.zm.libSettings.R
import configs.getPrefs
import timber.log.Timber

class GdtInstallDialog : DialogFragment(), DialogInterface.OnShowListener {


    companion object {
        /**
         * The new dialog has layoutType 2; set layoutType before showing to get layout 1.
         */
        fun newInstance() = GdtInstallDialog()
    }

    private val logTag: String = "GdtInstallTag"

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewInstall: View

    /**
     * 1 selects the type1 layout with a text cancel button; any other value selects type2, where
     * both the root view and a cancel icon cancel.
     */
    var layoutType = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag(logTag).d("onCreate")

        /*
            setStyle()方法是用来设置样式和主题的
            style 用来设置样式，比如是否显示标题栏
            theme 用来设置主题，比如设置背景颜色或者半透明效果
        */
        setStyle(
            STYLE_NORMAL, R.style.NoBackGroundDialog
        )

        /*
            可以在onCreate()实现这些效果，也可以在onStart()里实现
         */
        dialog?.run {
            // 让Dialog全屏显示
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // 让Dialog的内容全屏显示
            window?.decorView?.run {
                systemUiVisibility =
                    systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE
            }
        }
    }

    /**
     * 监听Dialog的显示
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The listener is attached here so onShow runs whenever this dialog's window is shown.
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener(this)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.run {
            // 让Dialog全屏显示
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // 让Dialog的内容全屏显示
            window?.decorView?.run {
                systemUiVisibility =
                    systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE
            }
        }
        // layoutType is read here and again in onViewCreated, so it must not change in between, or
        // the cancel view lookup would target the other layout's id.
        viewInstall =
            if(layoutType == 1)inflater.inflate(R.layout.dialog_gdtinstall_type1, container, false)
            else inflater.inflate(R.layout.dialog_gdtinstall_type2, container, false)
        return viewInstall
    }

    override fun onStart() {
        super.onStart()
        Timber.tag(logTag).d("onStart")
        /**
         * 让Dialog全屏显示
         */
        dialog?.run {
            // Reapplied in onStart, when the dialog and its window exist and are about to be
            // shown.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            /**
             * 让Dialog的内容全屏显示
             */
            window?.decorView?.run {
                systemUiVisibility =
                    systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE
            }
        }
    }

    /**
     * Returns the same style that onCreate passes to setStyle.
     */
    override fun getTheme() = R.style.NoBackGroundDialog

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both layouts provide tvInstall, while the cancel views differ between them.
        viewInstall.findViewById<TextView>(R.id.tvInstall).setOnClickListener { handleInstall() }
        if(layoutType == 1){
            viewInstall.findViewById<TextView>(R.id.tvCancel).setOnClickListener { handleCancel() }
        }else{
            // In type 2, a tap on the root view that no child consumes also cancels.
            this.view?.setOnClickListener {  handleCancel()}
            viewInstall.findViewById<ImageView>(R.id.ivCancel).setOnClickListener {  handleCancel()}
        }
    }

    /**
     * The override lets a show requested after the host saved its state go ahead instead of
     * crashing.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            Timber.tag(logTag).e(e)
            // 状态已保存时，改为允许状态丢失的提交
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        }
        Timber.tag(logTag).d("GdtInstallDialog show")
    }

    /*
       弹窗展示回调
    */
    override fun onShow(dialog: DialogInterface?) {
        // The counter defaults to 0 when it is missing, so the first show stores 1 and the second
        // stores 2.
        Kue.kue.getPrefs().edit {
            putInt("gdksdkdialog_uv_time", Kue.kue.getPrefs().getInt("gdksdkdialog_uv_time", 0) + 1)
            putBoolean("gdksdkdialog_add_pool", false)
        }
        GdtEventTracker.trackEvent(GdtEventTracker.installPopShowEvent)
        Timber.tag(logTag).d("安装弹窗弹出 并上报")
    }

    /**
     * 安装操作
     */
    private fun handleInstall() {
        ReportLogger.tag(logTag).info("点击安装并上报")
        GdtEventTracker.trackEvent(GdtEventTracker.installPopInstallClickEvent)
        // Dismissing through the override also clears the add-pool flag.
        dismissAllowingStateLoss()
    }

    /**
     * 取消操作
     */
    private fun handleCancel() {
        ReportLogger.tag(logTag).info("点击取消并上报")
        GdtEventTracker.trackEvent(GdtEventTracker.installPopCancelClickEvent)
        dismissAllowingStateLoss()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun dismissAllowingStateLoss() {
        // The flag is cleared after the dismiss is requested, on top of the clearing already done
        // in onShow.
        super.dismissAllowingStateLoss()
        Kue.kue.getPrefs().edit {
            putBoolean(
                "gdksdkdialog_add_pool",
                false
            )
        }
    }
}
