package data

import androidx.annotation.Keep

/**
 * Kept so that code shrinking leaves this open base class and its name in place.
 */
@Keep
open class BaseAllEntity {}
