/*
 * Provides a static entry point to the privacy-policy feature. Each companion method forwards
 * straight to the companion of PrivacyPolicyImpl, so settings made here land in process-wide state
 * shared by every PrivacyPolicyImpl instance. UiParams only holds texts, colors, sizes and bold
 * flags; it is handed over through setUiHelper and read back with PrivacyPolicyImpl.getUiHelper.
 */
package policy

import android.view.View
import kotlin.DeprecationLevel

class PolicyUiHelper {
    /**
     * Nullable numeric fields start at 0 rather than null; only titleTextSize and the two bold
     * flags are non-nullable.
     */
    class UiParams {

        var title: String? = null
        var cancelText: String? = null
        var privacyText: String? = null
        var andText: String? = null
        var footerSuffixText: String? = null
        var footerPrefixText: String? = null
        var titleColor: Int? = 0
        var titleTextSize: Float = 0f
        var footerTextSize: Float? = 0f
        var footerTextColor: Int? = 0
        var userAgreementColor: Int? = 0
        var privacyColor: Int? = 0
        var footerSuffixColor: Int? = 0
        var disagreeBackground: Int? = 0
        var disagreeTextSize: Float? = 0f
        var disagreeTextColor: Int? = 0
        var agreeBackground: Int? = 0
        var agreeTextSize: Float? = 0f
        var agreeTextColor: Int? = 0
        var footerBold: Boolean = false
        var titleBold: Boolean = false
        var agreeText: String? = null
        var positiveText: String? = null
        var userAgreementText: String? = null

    }

    companion object {

        /**
         * Passes on PrivacyPolicyImpl.shouldEndHome, which as shown returns false in every case.
         */
        fun isEndHomeDisabled(): Boolean {
            return PrivacyPolicyImpl.shouldEndHome()
        }

        /**
         * Writes the shared cancelable flag, which decides what the disagree button does.
         */
        @Deprecated(message = "1.8.10版本及以后，建议在PrivacyPolicyCallback的disAgreeToApp函数里面控制协议弹窗之后的行为", level = DeprecationLevel.WARNING)
        fun setEndHomeOnRefuse(isEndHome: Boolean) {
            PrivacyPolicyImpl.setEndHomeOnRefuse(isEndHome)
        }

        fun setUiHelper(uiParams: UiParams?) {
            PrivacyPolicyImpl.assignUiHelper(uiParams)
        }

        fun registerCallback(privacyPolicyCallback: PrivacyPolicyCallback) {
            PrivacyPolicyImpl.registerCallback(privacyPolicyCallback)
        }

        fun bindDialogView(view: View) {
            PrivacyPolicyImpl.bindDialogView(view)
        }

        fun bindContentView(view: View) {
            PrivacyPolicyImpl.bindContentView(view)
        }
    }

}
