/*
 * Mutable, expandable tree node describing a file. Its children live in list, which the adapter
 * reads through childNode. addItem appends a child and adds the child's size to this node's size.
 */
package data

import android.graphics.drawable.Drawable

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

class AllFileEntity() : BaseExpandNode() {
    var id = 0 //图片的id
    var name: String? = "--" //文件的名称
    var path: String = "" //文件的路径
    var select: Boolean = false//是否选中这个item
    var dateModified: Long = 0
    var size: Long = 0 //占用存储的大小，单位byte
    var bucketId: String = ""
    var artist: String = ""
    var mimeType: String = "*/*" //文件媒体类型
    var fileType: Int = 0 //文件类型
    var longTime: Long = -1 //时长
    var icon: Drawable? = null//图标
    var count //文件个数
            : Long = 0

    /**
     * 子Item
     */
    val list: MutableList<BaseNode> = ArrayList()

    /**
     * 添加item
     */
    fun addItem(info: AllFileEntity?) {
        // A null info is ignored and leaves size unchanged.
        if (list != null && info != null) {
            list.add(info)
            // Example: children of 100 and 200 bytes raise a zero size to 300.
            size += info.size
        }
    }

    override val childNode: MutableList<BaseNode>?
        get() = list

}
