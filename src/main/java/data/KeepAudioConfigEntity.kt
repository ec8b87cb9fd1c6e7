/*
 * Holds seven integer settings in a data class that extends BaseEntity.
 */
package data

data class KeepAudioConfigEntity(
    val state: Int,
    val san: Int,
    val isPlay: Int,
    val isUserOnePixel: Int,
    val unlock_player: Int,
    val mp3_master_switch: Int,
    val support_one_pixel: Int
) : BaseEntity()
