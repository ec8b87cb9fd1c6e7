package livedata

import androidx.lifecycle.MutableLiveData
import data.UserInfoEntity

/**
 * The user as a WeChat binding left it; errorCode 0 means it succeeded.
 */
object WxBindStateLiveData : MutableLiveData<UserInfoEntity>()
