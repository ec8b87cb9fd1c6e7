/*
 * Callback that receives a list of tree nodes together with a progress value.
 */
package utils.file

import com.chad.library.adapter.base.entity.node.BaseNode

interface NodeProgressListener {
    fun onProgress(data: List<BaseNode>, progress: Int)
}
