package utils.webview

import android.net.Uri
import com.lib.common.Kue
import configs.AppConfig
import configs.getSharedPrefs
import java.net.URI

/** Pref key of the H5 page loaded last. */
const val LAST_H5_URL = "last_h5_url"

/**
 * The address the WebView loads for url: an absolute url as it is, a relative one resolved against
 * the H5 home page.
 */
fun buildH5Url(url: String): String =
    if (Uri.parse(url).scheme != null) url else URI(AppConfig.Urls.HOME_URL).resolve(url).toString()

/** Remembers url as the H5 page loaded last, in the app's prefs under [LAST_H5_URL]. */
fun saveLastH5Url(url: String) {
    // apply() saves in the background and returns at once, and a read right after already sees
    // url.
    getSharedPrefs(Kue.kue).edit().putString(LAST_H5_URL, url).apply()
}
