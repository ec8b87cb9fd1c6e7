package data

import java.util.ArrayList

/**
 * 默认搜索词的返回
 */
data class DefaultSearchEntity(
        val searchDefaultList: ArrayList<String>?
)
