package configs

/**
 * The H5 pages, all on the app's server ([ServerConfig.server]). Debug and release builds use the
 * same server, so each debug page is its release page.
 */
object AppConfig {

    object Urls {
        /**
         * These are getters, so each read builds the URL from the current ServerConfig.server.
         */
        val HOME_URL: String get() = "${ServerConfig.server}/h5/index.html"

        /** Back on a page under this prefix is asked of the page first. */
        val BACK_URL_PREFIX: String get() = "${ServerConfig.server}/h5/task/"

        /**
         * BACK_URL_PREFIX ends in "/", so this gives {server}/h5/task/coin.html, and Back on that
         * page is asked of the page first.
         */
        fun coinUrl() = "${BACK_URL_PREFIX}coin.html"

        fun moneyUrl() = "${BACK_URL_PREFIX}money.html"

        fun agreementRelease() = "${ServerConfig.server}/h5/agreement.html"

        fun agreementDebug() = agreementRelease()

        fun privacyRelease() = "${ServerConfig.server}/h5/privacy.html"

        fun privacyDebug() = privacyRelease()
    }

    val urls = Urls

    val coinUrl: String get() = Urls.coinUrl()

    val moneyUrl: String get() = Urls.moneyUrl()

    fun userAgreementUrl() = Urls.agreementRelease()

    fun userUrl() = Urls.agreementRelease()

    fun misAgreementUrl() = Urls.privacyRelease()

    fun misUrl() = Urls.privacyRelease()
}
