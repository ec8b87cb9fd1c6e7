/*
 * Room entity stored in the user_info table, with id as the primary key. Gson's SerializedName
 * maps JSON keys such as nick_name and avatar onto differently named properties, and Serializable
 * lets instances be passed as serialized objects.
 */
package data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Entity(tableName = "user_info")
data class UserInfoEntity(
    var token: String = "",
    @SerializedName("nick_name")
    var user_name: String = "",//用户名 字段：nick_name
    @SerializedName("avatar")
    var head_img: String? = "",//头像 字段：avatar
    @PrimaryKey()
    var id: Int = 0,//用户ID
    var need_bind_phone: Boolean = false, // 字段：need_bind_phone
    @SerializedName("phone")
    var bindPhone: String? = "", // 字段：phone
    @SerializedName("wx")
    var bindWx: String? = "",         // 字段：wx
    @SerializedName("invitation_code")
    var inviteCode: String? = "",     // 字段：invitation_code
    @SerializedName("is_real")
    var member: Int = 0,
    var online: Int = 1,
    val balance: Float = 0F,
    val coin: Int = 0,
    val deleted: Int = 0,
    var isDelete: Boolean = false
) : BaseEntity(), Serializable
