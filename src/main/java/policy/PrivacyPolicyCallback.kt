package policy

/**
 * @文件名: PrivacyPolicyCallback
 */
abstract class PrivacyPolicyCallback {

    /**
     * Defaults to false, so a refusal asks again unless a subclass overrides this.
     */
    open fun closeOnDisagree() = false

    /**
     * The two link taps are abstract; every other event defaults to doing nothing.
     */
    abstract fun onUserAgreementClick()

    open fun onEnter() {}

    open fun onDisagree() {}

    open fun onContentClick() {}

    open fun onDismiss() {}

    abstract fun onPrivacyPolicyClick()

    open fun onAgree() {}
}
