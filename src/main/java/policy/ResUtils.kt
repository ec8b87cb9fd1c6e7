package policy

import android.content.Context

object ResUtils {
    /**
     * The drawable id for a resource name in the app's package, 0 when there is none.
     */
    fun getDrawableRes(context: Context, name: String): Int {
        // A lookup by name: a typo gives 0 at run time instead of a build error.
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }
}
