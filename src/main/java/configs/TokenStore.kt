package configs

import android.content.Context

/**
 * Reads the same preference that UserStore.Prefs.saveToken writes.
 */
object TokenStore {

    /** The stored access token, "" when there is none. */
    fun getToken(context: Context) = UserStore.Prefs.accessToken(context)
}
