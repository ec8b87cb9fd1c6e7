/*
 * Holds event-name constants for an apply flow and an install prompt, which callers pass to
 * trackEvent by name.
 */
package app.reminder

object GdtEventTracker {
    const val apiApplyEvent = "gdtxaz_api_apply"
    const val apiApplySuccessEvent = "gdtxaz_api_apply_success"
    const val installPopShowEvent = "gdtxaz_installpop_show"
    const val installPopInstallClickEvent = "gdtxaz_installpop_install_click"
    const val installPopCancelClickEvent = "gdtxaz_installpop_cancel_click"
    const val installApkSuccessEvent = "gdtxaz_installapk_success"
    const val installApkFailEvent = "gdtxaz_installapk_fail"

    fun trackEvent(act: String) {
        // 不做任何上报
    }
}
