package utils

import java.util.Random

object RateUtil {

    /**
     * eg:10%的概率中奖
     * rate:输入10
     * return true 中奖
     * Math.random（）:[0,1)
     * Math.random() -> [0,1) * 100 -> [0,100)
     *
     *  先写[0,100)
     *
     * 那么 假如rate=10
     *
     * [0,10]  -> 中奖概率为10% --> 当 [0,100] 的值为0-10时认为中奖了！
     *
     * 则将 100*rate% = rate 分成一段 反之则认为 末中奖
     *
     *
     * [0,100) * Math.random() -> [0,100)
     */
    fun calculation(rate: Int): Boolean {
        // The value is in [0,100) and the test uses <=, so rate 10 gives about 10%, and rate 100
        // or more is always true.
        return (Math.random() * 100 <= rate)
    }

    fun getRandom(): Int {
        // Returns 0 to 29 inclusive.
        return Random().nextInt(30)
    }
}
