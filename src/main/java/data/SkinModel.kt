package data

/**
 * Every field is nullable with a default, so missing values become 0 or "".
 */
data class SkinModel(
    val id: Int? = 0,     // 皮肤ID
    val skin_name: String? = "",    //     皮肤名称
    val skin_url: String? = "",    //     皮肤下载地址
    val os: String? = "",    //     系统
    val md5: String? = "",    //     MD5签名
    val start_time: Long? = 0,    //     开始时间
    val end_time: Long? = 0      // 结束时间
)
