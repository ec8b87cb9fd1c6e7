/*
 * Shows the privacy-policy dialog and, on refusal, a follow-up dialog that asks again, reporting
 * the choice to a shared PrivacyPolicyCallback. The callback, the views, the UI params and the
 * flags live in the companion as process-wide state, set through plain setters or the bind,
 * register and assign aliases. Each instance only owns the two dialog references, and
 * bindDialogView must run before showPolicyDialog.
 */
package policy

import android.app.Activity
import android.view.View

class PrivacyPolicyImpl {
    /**
     * Replaced on each showPolicyDialog call that passes the isShowing check; the disagree path
     * dismisses it without clearing the field.
     */
    private var policyDialog: PolicyDialog? = null
    private var unAgreeDialog: PolicyUnAgreeDialog? = null

    fun dismissPolicyDialog() {
        policyDialog?.dismiss()
        policyDialog = null
    }

    fun dismissUnAgreeDialog() {
        unAgreeDialog?.dismiss()
        unAgreeDialog = null
    }

    /**
     * The refusal dialog is built once and reused; its agree action closes the policy dialog and
     * counts as agreeing, as the policy dialog's own agree does.
     */
    private fun showUnAgreeDialog(activity: Activity) {
        // Keeps the activity and cancelable value of the first call until dismissUnAgreeDialog
        // clears the reference.
        if (unAgreeDialog == null) {
            unAgreeDialog = PolicyUnAgreeDialog(activity, cancelable).apply {
                setCanceledOnTouchOutside(false)
                setAgreeCallback {
                    dismissPolicyDialog()
                    callback?.onAgree()
                }
            }
        }
        unAgreeDialog?.show()
    }

    fun showPolicyDialog(activity: Activity) {
        // A dismissed dialog reports false here, so calling again builds a new one.
        if (policyDialog?.isShowing == true) return
        // Fixed at DEFAULT_TYPE (0), so the CANCELABLE_TYPE (1) branch is not taken and touches
        // outside never dismiss the dialog.
        val dlgType = DEFAULT_TYPE
        // With no bound dialog view, nothing is built or shown.
        dialogView?.let { v ->
            policyDialog = PolicyDialog(activity,v, dlgType,cancelable).apply {
                if (dlgType == CANCELABLE_TYPE) {
                    setCanceledOnTouchOutside(true)
                } else {
                    setCanceledOnTouchOutside(false)
                }
            }.apply {
                disAgreeBtnClickCallback = {
                    // Close right away when not cancelable or when the callback agrees; otherwise ask again
                    if (!cancelable || callback?.closeOnDisagree() == true) {
                        policyDialog?.dismiss()
                        callback?.onDisagree()
                    } else {
                        showUnAgreeDialog(activity)
                    }
                }
            }
            policyDialog?.show()
        }

    }

    companion object {
        /**
         * Read at click time, so a callback registered after the dialog opens still gets the
         * result.
         */
        private var callback: PrivacyPolicyCallback? = null
        private const val DEFAULT_TYPE = 0
        private const val CANCELABLE_TYPE = 1
        /**
         * showPolicyDialog does not consult this flag.
         */
        private var shouldShow = true
        private var cancelable = true
        private var contentView: View? = null
        private var dialogView: View? = null
        fun setCancelable(value: Boolean) {
            cancelable = value
        }

        fun disablePolicyShow() {
            setShouldShow(false)
        }


        /**
         * Constant false; setEndHomeOnRefuse does not change it.
         */
        fun shouldEndHome(): Boolean {
            return false
        }

        fun getCallback(): PrivacyPolicyCallback? {
            return callback
        }

        fun setCallback(callback: PrivacyPolicyCallback?) {
            this.callback = callback
        }

        private var uiHelper: PolicyUiHelper.UiParams? = null

        fun setUiHelper(helper: PolicyUiHelper.UiParams?) {
            uiHelper = helper
        }

        fun getUiHelper(): PolicyUiHelper.UiParams? {
            return uiHelper
        }

        fun getDefaultType(): Int {
            return DEFAULT_TYPE
        }

        fun registerCallback(privacyPolicyCallback: PrivacyPolicyCallback) {
            setCallback(privacyPolicyCallback)
        }

        fun assignUiHelper(uiParams: PolicyUiHelper.UiParams?) {
            setUiHelper(uiParams)
        }

        fun getDialogView(): View? {
            return dialogView
        }

        fun isCancelable(): Boolean {
            return cancelable
        }

        fun setContentView(view: View?) {
            contentView = view
        }

        fun getContentView(): View? {
            return contentView
        }

        fun setShouldShow(show: Boolean) {
            shouldShow = show
        }

        fun bindContentView(view: View) {
            setContentView(view)
        }

        fun setDialogView(view: View?) {
            dialogView = view
        }

        fun bindDialogView(view: View) {
            setDialogView(view)
        }

        fun getShouldShow(): Boolean {
            return shouldShow
        }

        /**
         * The flag is stored as cancelable: true lets a refusal go through the callback's
         * closeOnDisagree or the refusal dialog instead of closing at once.
         */
        fun setEndHomeOnRefuse(isEndHome: Boolean) {
            setCancelable(isEndHome)
        }

        fun enablePolicyShow() {
            setShouldShow(true)
        }

        fun getCancelableType(): Int {
            return CANCELABLE_TYPE
        }
    }

}
