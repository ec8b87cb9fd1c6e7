/*
 * Immutable activity record with image, link, name, sort order and string start/end times.
 */
package data

data class ActivityEntity(
    val end_time: String,
    val id: Int,
    val img: String,
    val link: String,
    val name: String,
    val sort: Int,
    val start_time: String,
    val campaign_id: String
)
