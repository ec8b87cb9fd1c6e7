package data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Kept so that code shrinking leaves this open base class and its name in place. Carries the
 * server's error_code and error_message; null when the reply had none.
 */
@Keep
open class BaseEntity {
    /**
     * The JSON key differs from the property name, so Gson needs this mapping.
     */
    @SerializedName("error_code")
    var errorCode: Int? = null

    @SerializedName("error_message")
    var errorMessage: String? = null
}
