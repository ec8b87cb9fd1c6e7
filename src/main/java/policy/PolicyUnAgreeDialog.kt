/*
 * Builds the whole second-chance dialog in code when it is constructed: a vertical card holding a
 * title, a message, an agree button and a refuse link, with sizes converted from dp to px. Both
 * buttons close the dialog first. Agree then runs agreeCallback. Refuse finishes the given
 * activity only when isEndHome is true.
 */
package policy

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.lib.common.util.ScreenUtils

/**
 * 拒绝隐私政策后的二次确认弹窗：同意则关闭并回调 agreeCallback；仍不同意则关闭，isEndHome 时结束页面。
 */
class PolicyUnAgreeDialog(
    private val activity: Activity,
    private val isEndHome: Boolean
) : Dialog(activity) {

    /**
     * Defaults to doing nothing, so if no callback is set, agree just closes the dialog.
     */
    private var agreeCallback: () -> Unit = {}

    fun setAgreeCallback(callback: () -> Unit) {
        agreeCallback = callback
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background leaves only the card's rounded drawable visible.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val dp10Px = ScreenUtils.dp2px(10F).toInt()
        val dp15Px = ScreenUtils.dp2px(15F).toInt()
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The drawable is found by name at runtime. ResUtils returns 0 when it is absent, and
            // setBackgroundResource(0) leaves the card with no background.
            setBackgroundResource(ResUtils.getDrawableRes(context, "k_bg_round"))
            setPadding(dp15Px, dp15Px, dp15Px, dp15Px)
        }
        layout.addView(TextView(context).apply {
            gravity = Gravity.CENTER
            text = "温馨提示"
            // The Long literal is needed because 0xFF333333 exceeds Int.MAX_VALUE. toInt() keeps
            // the ARGB bits as a negative Int.
            setTextColor(0xFF333333L.toInt())
            // Uses PX units because dp2px has already converted the size. Passing the value as sp
            // would scale it twice.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dp2px(17F))
        })
        layout.addView(TextView(context).apply {
            text = "您需要同意《用户协议》和《隐私政策》后才能继续使用我们的服务。"
            setTextColor(0xFF656565L.toInt())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dp2px(14F))
            setPadding(0, dp15Px, 0, dp15Px)
        })
        layout.addView(TextView(context).apply {
            gravity = Gravity.CENTER
            text = "同意并继续"
            setTextColor(Color.WHITE)
            setBackgroundResource(ResUtils.getDrawableRes(context, "k_bg_btn_agree"))
            setPadding(0, dp10Px, 0, dp10Px)
            setOnClickListener {
                // The dialog is closed before the callback runs, so anything the callback shows is
                // not layered under this dialog.
                dismiss()
                agreeCallback()
            }
        })
        layout.addView(TextView(context).apply {
            gravity = Gravity.CENTER
            text = "仍不同意"
            setTextColor(0xFF9B9B9BL.toInt())
            setPadding(0, dp15Px, 0, dp10Px)
            setOnClickListener {
                dismiss()
                if (isEndHome) {
                    activity.finish()
                }
            }
        })
        setContentView(layout)
    }
}
