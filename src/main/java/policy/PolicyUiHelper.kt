package policy

import android.view.View
import kotlin.DeprecationLevel

class PolicyUiHelper {
    /**
     * Fields are plain holders with no validation; the numeric ones start at zero rather than
     * null.
     */
    class UiParams {

        var title: String? = null
        var cancelText: String? = null
        var agreeText: String? = null
        var userAgreementText: String? = null
        var privacyUrl: String? = null
        var userAgreementUrl: String? = null
        var titleColor: Int? = 0
        var textSize: Float = 0f
        var lineSpacing: Float? = 0f
        var marginTop: Int? = 0
        var width: Int? = 0
        var height: Int? = 0
        var paddingLeft: Int? = 0
        var paddingRight: Int? = 0
        var alpha: Float? = 0f
        var gravity: Int? = 0
        var maxLines: Int? = 0
        var shadowRadius: Float? = 0f
        var duration: Int? = 0
        var showCheckbox: Boolean = false
        var underline: Boolean = false
        var subtitle: String? = null
        var positiveText: String? = null
        var negativeText: String? = null

    }

    companion object {

        /**
         * Delegates to shouldEndHome, which always answers false.
         */
        fun isEndHomeDisabled(): Boolean {
            return PrivacyPolicyImpl.shouldEndHome()
        }

        /**
         * Only forwards to PrivacyPolicyImpl, where the value changes how a refusal is handled.
         */
        @Deprecated(message = "1.8.10版本及以后，建议在PrivacyPolicyCallback的disAgreeToApp函数里面控制协议弹窗之后的行为", level = DeprecationLevel.WARNING)
        fun setEndHomeOnRefuse(isEndHome: Boolean) {
            PrivacyPolicyImpl.setEndHomeOnRefuse(isEndHome)
        }

        /**
         * Passing null clears any params set earlier.
         */
        fun setUiHelper(mUIHelper: UiParams?) {
            PrivacyPolicyImpl.assignUiHelper(mUIHelper)
        }

        /**
         * Replaces any earlier listener, since only one is kept.
         */
        fun registerCallback(privacyPolicyCallback: PrivacyPolicyCallback) {
            PrivacyPolicyImpl.registerCallback(privacyPolicyCallback)
        }

        /**
         * This view must be bound before showPolicyDialog, otherwise no dialog appears.
         */
        fun bindDialogView(view: View) {
            PrivacyPolicyImpl.bindDialogView(view)
        }

        fun bindContentView(view: View) {
            PrivacyPolicyImpl.bindContentView(view)
        }
    }

}
