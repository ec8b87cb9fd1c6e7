package configs

import android.content.pm.ApplicationInfo
import android.os.Environment
import android.provider.Settings
import com.lib.common.BaseApplication
import utils.getDeviceId

object Constants {

    /** The app's name as the launcher shows it. */
    fun getAppName(): String = BaseApplication.app.let { it.applicationInfo.loadLabel(it.packageManager).toString() }

    /** True when no user is logged in (a stored user who is a member is logged in). */
    fun isNotLoggedIn() = UserStore.Prefs.user(BaseApplication.app)?.member != 1

    /** Login asks the user to tick the agreement first. */
    fun isAgreementRequired() = true

    /** 1 for male, any other value for female. */
    var gender = 0

    val env = Env

    object Env {
        /**
         * Reads the installed package's debuggable flag, so it is true for any debuggable build.
         */
        fun isDebug() = (BaseApplication.app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

        fun versionName(): String = BaseApplication.app.let {
            // A package without a versionName gives an empty string.
            it.packageManager.getPackageInfo(it.packageName, 0).versionName ?: ""
        }
    }

    val visit = Visit

    object Visit {
        private var recorded = false

        /** False only the first time it is asked in this process: that ask records the visit. */
        fun isRecorded() = recorded.also { recorded = true }
    }

    val config = Config

    object Config {
        /** Disagreeing with the permission dialog leaves the app. */
        fun isExitOnDisagree() = true
    }

    /** Where QQ and WeChat keep their files; "ssssss" stands for the account folders beside it. */
    @JvmField
    val pathConfig = PathConfig

    object PathConfig {
        /**
         * A getter, so the storage path is looked up on each read.
         */
        private val root get() = Environment.getExternalStorageDirectory().path

        val qqPaths: List<String>
            get() = listOf("$root/tencent/MobileQQ/ssssss", "$root/Android/data/com.tencent.mobileqq/cache")

        val weChatPaths: List<String>
            get() = listOf("$root/tencent/MicroMsg/ssssss", "$root/Android/data/com.tencent.mm/cache")
    }

    /** The one holder of the token, the junk size and the ids; the names below are all it. */
    val junkSizeHolder = JunkSizeHolder
    val sizeHolder = JunkSizeHolder
    val tokenHolder = JunkSizeHolder

    object JunkSizeHolder {
        val versionName get() = env.versionName()

        var isAdEnabled: Boolean
            get() = prefs().getBoolean("ad_enabled", true)
            set(value) = prefs().edit().putBoolean("ad_enabled", value).apply()

        /**
         * An empty string when ANDROID_ID is unavailable.
         */
        val qid: String get() = Settings.Secure.getString(BaseApplication.app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

        val udi get() = getDeviceId()

        /**
         * Empty when no user is stored or the user has no id.
         */
        val uid get() = UserStore.Prefs.user(BaseApplication.app)?.id?.toString() ?: ""

        val clipLabel get() = getAppName()

        /**
         * Held in memory only, so it is null again after the process restarts.
         */
        var junkSize: String? = null

        val accessToken get() = UserStore.Prefs.accessToken(BaseApplication.app)

        fun getToken() = accessToken

        fun saveToken(token: String) = UserStore.Prefs.saveToken(BaseApplication.app, token)

        /**
         * Starts false, so isTokenExpired is true until the check reports success, even when a
         * token is stored.
         */
        private var tokenValid = false

        /** Set by the token check: true while the server accepts the token. */
        fun setFlag(valid: Boolean) {
            tokenValid = valid
        }

        fun isTokenExpired() = !tokenValid
    }
}
