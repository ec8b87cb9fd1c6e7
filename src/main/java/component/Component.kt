package component

import android.content.Context

/**
 * A unit with a start/stop lifecycle, made by its Builder with the application context; utils/
 * ComponentHolder keeps one and starts and stops it.
 */
class Component private constructor(val context: Context) {

    /**
     * Only start and stop change it, and repeated calls just set the same value.
     */
    var isStarted = false
        private set

    fun start() {
        isStarted = true
    }

    fun stop() {
        isStarted = false
    }

    class Builder {
        private var context: Context? = null

        fun setContext(context: Context): Builder {
            // Only the application context is kept, so the component never holds an activity.
            this.context = context.applicationContext
            return this
        }

        /**
         * setContext must be called first.
         */
        fun build(): Component {
            // Throws NullPointerException when setContext was never called.
            return Component(context!!)
        }
    }
}
