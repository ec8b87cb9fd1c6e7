package policy

/**
 * @文件名: PrivacyPolicyCallback
 */
abstract class PrivacyPolicyCallback {

    /**
     * Defaults to false, so subclasses retry only if they override this.
     */
    open fun shouldRetry() = false

    abstract fun onInitialize()

    open fun onEnter() {}

    open fun onResume() {}

    open fun onPause() {}

    open fun onExit() {}

    abstract fun onFinish()

    open fun onStart() {}
}
