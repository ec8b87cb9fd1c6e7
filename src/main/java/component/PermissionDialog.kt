/*
 * Shows a non-cancelable dialog that lists permission rows and links to the user agreement and
 * privacy policy, shaped by public flags and callbacks that callers set before it is shown.
 * onViewCreated reads those flags only once, so changing them afterwards has no effect on the
 * current view. Agree, disagree, close and root-view taps each decide the outcome. Agree stores
 * POLICY_AGREED as true in myKueConfigs, runs the callbacks and dismisses. Disagree and close
 * check Constants.config.isExitOnDisagree(): when it is on, they store false and send the user to
 * the home screen without dismissing.
 */
package component

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.lib.common.BaseActivity
import com.lib.common.Kue
import com.zm.libSettings.R
import configs.Constants
import configs.myKueConfigs
import timber.log.Timber

//权限+用户协议
class PermissionDialog: DialogFragment() {
    /**
     * Tag passed to Timber so this dialog's log lines can be filtered.
     */
    private val logTag = "PermissionDialog"

    companion object {
        /**
         * Returns an instance with every flag at its declared default; callers assign flags and
         * callbacks on it before showing.
         */
        fun newInstance(): PermissionDialog {
            return PermissionDialog()
        }
    }

    //是否隐藏设备权限（ 默认显示 ）
    var hideDevicePermission:Boolean = false

    //是否显示不同意（ 默认隐藏 ）
    var showDisagreeOption:Boolean = false

    //是否隐藏存储权限（ 默认显示 ）
    var hideStoragePermission:Boolean = false

    //是否是仅告知状态(除了标题，其他都隐藏)（ 默认显示全部 ）
    var showAcknowledgeOnly = false

    //是否隐藏地理位置权限（ 默认隐藏 ）
    var hideLocationPermission:Boolean = true

    //用户协议回调
    var userAgreementCallback:()->Unit = {}

    //隐私政策回调
    var privacyPolicyCallback:()->Unit = {}

    //打开权限回调（同意时）
    var openPermissionCallback:()->Unit = {}

    //退出回调
    var closeCallback:()->Unit = {}

    private var showState = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because DialogFragment applies the style when it later builds its
        // dialog.
        setStyle(STYLE_NORMAL, R.style.NoBackGroundDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_permission, container, false)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.tag(logTag).d("onViewCreated")
        // Together with setCancelable(false) below, neither outside touches nor the back key can
        // close the dialog.
        dialog?.setCanceledOnTouchOutside(false)
        // A tap on the root view closes the dialog only when exit-on-disagree is off; with it on,
        // the tap does nothing.
        view.setOnClickListener {
            // 检查配置，如果不需要退出应用则关闭弹窗
            if (!Constants.config.isExitOnDisagree()) {
                closeCallback()
                dismissAllowingStateLoss()
            }
        }
        //点击返回不消失
        setCancelable(false)
        //隐藏文本(仅告知模式)
        if (showAcknowledgeOnly) {
            // Acknowledge-only mode hides the agreement text and labels the button "知道了", which
            // the disagree branch below may still overwrite.
            requireView().findViewById<TextView>(R.id.tv_content).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_agree).text = "知道了"
        }else{
            requireView().findViewById<TextView>(R.id.tv_agree).text = "立即开启"
            requireView().findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE
            // The text is built as intro, agreement link, "及", policy link, closing sentence; each
            // link span covers its whole segment with EXCLUSIVE_EXCLUSIVE so appended text does
            // not join the link.
            val content = SpannableString("请您在使用前仔细阅读")
            val userAgreement = SpannableString("《用户协议》").apply {
                setSpan(object:ClickableSpan(){
                    override fun onClick(widget: View) {
                        if (userAgreementCallback != {}) userAgreementCallback()
                    }
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // context is null once the fragment is detached, so the color is set only
                        // while attached.
                        context?.let { ds.color = it.resources.getColor(R.color.color_015AFF) }
                    }
                },0, this.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            val privacyPolicy = SpannableString("《隐私政策》").apply {
                setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        if (privacyPolicyCallback != {}) privacyPolicyCallback()
                    }
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        context?.let { ds.color = it.resources.getColor(R.color.color_015AFF) }
                    }

                }, 0, this.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            val describe = SpannableString("。开始使用代表您已阅读并同意。")
            requireView().findViewById<TextView>(R.id.tv_content).apply {
                append(content)
                append(userAgreement)
                append("及")
                append(privacyPolicy)
                append(describe)
                // Without LinkMovementMethod the TextView does not dispatch taps to the
                // ClickableSpans, so neither link callback would run.
                movementMethod = LinkMovementMethod.getInstance()
            }
        }

        // Each row is shown unless its hide flag is set; the location row starts hidden because
        // its flag defaults to true.
        requireView().findViewById<RelativeLayout>(R.id.rl_permission_storage).visibility = (if (hideStoragePermission) View.GONE else View.VISIBLE)
        requireView().findViewById<RelativeLayout>(R.id.rl_permission_device).visibility = (if (hideDevicePermission) View.GONE else View.VISIBLE)
        requireView().findViewById<RelativeLayout>(R.id.rl_permission_location).visibility = (if (hideLocationPermission) View.GONE else View.VISIBLE)

        // With the disagree option the agree button reads "同意"; otherwise it keeps the label set
        // above.
        if (showDisagreeOption) {
            requireView().findViewById<TextView>(R.id.tv_agree).text = "同意"
            // The disagree button is visible only in this mode, so its click handler below can
            // only fire here.
            requireView().findViewById<TextView>(R.id.tv_disagree).visibility = View.VISIBLE
        } else {

            requireView().findViewById<TextView>(R.id.tv_disagree).visibility = View.GONE
        }
        // Order: the permission callback runs first, then agreement is saved (apply() writes
        // asynchronously), then closeCallback runs and the dialog is dismissed.
        requireView().findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            if(openPermissionCallback != {}) openPermissionCallback()
            val editor = myKueConfigs(Kue.kue).edit()
            editor.putBoolean(BaseActivity.POLICY_AGREED,true)
            editor.apply()
            closeCallback()
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.tv_disagree).setOnClickListener {
            // 检查配置，如果配置为不同意时退出，则退出应用
            if (Constants.config.isExitOnDisagree()) {
                val editor = myKueConfigs(Kue.kue).edit()
                editor.putBoolean(BaseActivity.POLICY_AGREED,false)
                editor.apply()
                // The home intent moves the user to the launcher; the dialog is not dismissed in
                // this branch, so it remains on screen if the app returns.
                val toHome = Intent(Intent.ACTION_MAIN)
                toHome.addCategory(Intent.CATEGORY_HOME)
                startActivity(toHome)
            } else {
                // With exit-on-disagree off, declining still records the policy as agreed and
                // closes the dialog.
                val editor = myKueConfigs(Kue.kue).edit()
                editor.putBoolean(BaseActivity.POLICY_AGREED,true)
                editor.apply()
                dismissAllowingStateLoss()
            }
            // Runs after either branch, so listeners are told of the close in both cases.
            closeCallback()
        }

        requireView().findViewById<ImageView>(R.id.img_close).setOnClickListener {
            // Fires before any branch, including the one that leaves for the home screen without
            // dismissing.
            closeCallback()
            // 检查配置，如果不需要应用退出则关闭弹窗
            if (Constants.config.isExitOnDisagree()) {
                // 显示不同意选项时，退出到桌面
                if(showDisagreeOption) {
                    // Only when the disagree option is shown does closing count as declining;
                    // otherwise closing just dismisses even with exit-on-disagree on.
                    val editor = myKueConfigs(Kue.kue).edit()
                    editor.putBoolean(BaseActivity.POLICY_AGREED,false)
                    editor.apply()
                    val toHome = Intent(Intent.ACTION_MAIN)
                    toHome.addCategory(Intent.CATEGORY_HOME)
                    startActivity(toHome)
                }else{
                    dismissAllowingStateLoss()
                }

            } else {
                // 配置不允许应用退出，则关闭弹窗
                dismissAllowingStateLoss()
            }
        }
    }

    override fun dismissAllowingStateLoss() {
        // Only delegates to the framework, so every dismissal in this class behaves as the
        // standard state-loss-tolerant dismiss.
        super.dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
