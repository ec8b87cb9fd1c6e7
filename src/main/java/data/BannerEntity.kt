/*
 * Immutable banner record with image address, link, name, position and creation time.
 */
package data

data class BannerEntity(
    val created_at: String,
    val id: Int,
    val img: String,//图片地址
    val link: String,
    val name: String,
    val pos: String//位置
)
