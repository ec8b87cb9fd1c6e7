package configs

import android.content.Context
import com.google.gson.Gson
import data.UserInfoEntity

/**
 * The token and the user, kept in the app's preference file.
 */
object UserStore {

    object Prefs {
        private const val KEY_TOKEN = "access_token"
        private const val KEY_USER = "user_info"

        /**
         * A missing key and a stored null both read as "", so callers never see null.
         */
        fun accessToken(context: Context): String = prefs(context).getString(KEY_TOKEN, "") ?: ""

        fun saveToken(context: Context, token: String) {
            // apply() writes to disk in the background, but a read right after already sees the
            // new token.
            prefs(context).edit().putString(KEY_TOKEN, token).apply()
        }

        /** The stored user, or null when there is none. */
        fun user(context: Context): UserInfoEntity? =
            prefs(context).getString(KEY_USER, null)?.let { Gson().fromJson(it, UserInfoEntity::class.java) }

        /** Stores the user; null removes it. */
        fun saveUser(context: Context, user: UserInfoEntity?) {
            val editor = prefs(context).edit()
            // The whole entity is stored as one Gson JSON string, which user() parses back.
            if (user == null) editor.remove(KEY_USER) else editor.putString(KEY_USER, Gson().toJson(user))
            editor.apply()
        }
    }
}
