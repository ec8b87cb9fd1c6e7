package data

/**
 * The user's coins and what they are worth in yuan.
 */
data class CoinInfo(val coin: Int = 0, val coin_rmb: Float = 0F)
