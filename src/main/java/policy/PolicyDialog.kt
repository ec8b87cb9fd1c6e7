/*
 * Dialog with no title and a transparent window that shows a PrivacyPolicyView inside a
 * RoundRectLayout. Its buttons and text are forwarded to the callback from PrivacyPolicyImpl. The
 * view is built and wired during construction, from init.
 */
package policy

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window

class PolicyDialog(
        activity: Activity,
        themeResId: Int,
        private val bodyView: View,
        private var type: Int,
        private val isHome: Boolean
) :
        Dialog(activity, themeResId) {

    /**
     * Theme 0 makes Dialog use its default theme.
     */
    constructor(
            activity: Activity,
            bodyView: View,
            type: Int,
            isHome: Boolean
    ) : this(
            activity,
            0,
            bodyView,
            type,
            isHome
    )

    private  val activity = activity
    /**
     * Must be declared above the init block. An initializer placed after init would reset
     * contentView to null after initView had set it.
     */
    private var contentView: PrivacyPolicyView? = null

    var disAgreeBtnClickCallback: () -> Unit = {}

    init {
        initView()
    }

    private fun initView() {
        // Must be called before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val relativeLayout = RoundRectLayout(context)
        contentView = PrivacyPolicyView(context, bodyView, type)
        contentView!!.setOnClickListener {
            PrivacyPolicyImpl.getCallback()?.onContentClick()
            // A tap on the content closes the dialog only for the cancelable type.
            if (type == PrivacyPolicyImpl.getCancelableType()) {
                dismiss()
            }
        }
        relativeLayout.addView(contentView!!)
        setContentView(relativeLayout)
        bindButtons()
    }

    private fun bindButtons() {
        // Every dismissal reports onDismiss, including the one that agreeing triggers.
        setOnDismissListener {
            PrivacyPolicyImpl.getCallback()?.onDismiss()
        }
        // Disagreeing does not close the dialog; what happens next is left to the assigned
        // callback.
        contentView?.getDisAgreeBtn()?.setOnClickListener {
            disAgreeBtnClickCallback()
        }
        contentView?.getAgreeBtn()?.setOnClickListener {
            // dismiss runs first, so onDismiss is reported before onAgree.
            dismiss()
            PrivacyPolicyImpl.getCallback()?.onAgree()
        }
        contentView?.getUserText()?.setOnClickListener {
            PrivacyPolicyImpl.getCallback()?.onUserAgreementClick()
        }
        contentView?.getPrivateText()?.setOnClickListener {
            PrivacyPolicyImpl.getCallback()?.onPrivacyPolicyClick()
        }

    }
}
