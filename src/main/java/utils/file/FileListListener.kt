/*
 * Callback that receives a category's loaded file entities together with a progress value.
 */
package utils.file

import data.AllFileEntity

interface FileListListener {
    fun onFilesLoaded(
        fileCategory: FileCategoryHelper.FileCategory,
        data: ArrayList<AllFileEntity>,
        progress: Int
    )
}
