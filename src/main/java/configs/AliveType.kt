package configs

/**
 * mark is the numeric value kept for each keep-alive kind.
 */
enum class AliveType(val mark:Int) {
    LAUNCH(0), //app 本身的保活
    LAHUO(1)//App 拉活
}
