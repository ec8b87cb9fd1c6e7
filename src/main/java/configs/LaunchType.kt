package configs

/**
 * type is the numeric launch source code, starting at 1 unlike AliveType.
 */
enum class LaunchType(val type : Int) {
    LAUNCH(1), //app 本身的保活
    JIGUANG(2), //极光拉活
    MOBTECH(3), //mobtech拉活
    SELF(4)//自己主动启动
}
