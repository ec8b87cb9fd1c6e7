/*
 * Callback that receives the total size computed for one file category.
 */
package utils.file

interface SizeListener {
    fun onSizeComputed(fileCategory: FileCategoryHelper.FileCategory, size: Long)
}
