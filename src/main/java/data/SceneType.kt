package data

/**
 * Scene type codes; the numbers are not contiguous, 10 to 14, 22 and 23 are unused.
 */
object SceneType {
    //PARAMS app
    const val TYPE_APP = 0

    //PARAMS 图片清理
    const val TYPE_PIC = 1

    //PARAMS 视频清理
    const val TYPE_VIDEO = 2

    //PARAMS qq清理
    const val TYPE_QQ = 3

    //PARAMS 微信清理
    const val TYPE_WECHAT = 4

    //PARAMS 卸载弹窗
    const val TYPE_UN_INSTALL = 5

    //PARAMS 手机加速
    const val TYPE_PHONE_ACCELERATION = 6

    //PARAMS 杀毒
    const val TYPE_KILL_VIRUS = 7

    //PARAMS 网络加速
    const val TYPE_NETWORK_ACCELERATION = 8

    //PARAMS 通知栏管理
    const val TYPE_NOTIFICATION = 9

    //相册查重
    const val TYPE_SS_ALBUM = 15

    //视频查重
    const val TYPE_SS_VIDEO = 16

    //音频查重
    const val TYPE_SS_MUSIC = 17

    //文档查重
    const val TYPE_SS_DOCUMENT = 18

    //微信查重
    const val TYPE_SS_WECHAT = 19

    //qq查重
    const val TYPE_SS_QQ = 20

    //安装包查重
    const val TYPE_SS_INSTALL_PACKAGE = 21

    //全部查杀病毒
    const val TYPE_ALL_KILL_VIRUS = 24

    //账号安全
    const val TYPE_ACCOUNT = 25

    //支付安全
    const val TYPE_PAY = 26

    //电量续航
    const val TYPE_BATTERY = 27

    //系统优化
    const val TYPE_SOFT = 28

    //WIFI监测
    const val TYPE_WIFI = 29
}
