/*
 * Holds one strategy entry, where videostatus defaults to 0 and videorate to -1.
 */
package data

data class Strategy(
    val position: String,
    val category_id: Int,
    val rate: Int,
    val videostatus: Int = 0,
    val videorate: Int = -1
)
