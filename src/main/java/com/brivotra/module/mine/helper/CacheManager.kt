/*
 * Measures and clears a cache directory. calculateDirSize walks a directory tree and sums file
 * lengths in bytes, formatSize turns that count into a two-decimal string, and formatFileSize
 * chains the two. clearCache empties BaseActivity.activity's cacheDir through deleteRecursively.
 */
package com.brivotra.module.mine.helper

import android.content.Context
import android.os.Environment
import com.lib.common.BaseActivity
import java.io.File
import java.math.BigDecimal

/**
 * 缓存管理类
 *
 */
class CacheManager {

    companion object {
        fun clearCache(context: Context) {
            // Deletion runs only while external storage is mounted; otherwise nothing is removed.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                deleteRecursively(BaseActivity.activity.cacheDir)
            }
        }

        /**
         * 计算文件总大小，并格式化为可读的字符串格式
         */
        fun formatFileSize(file: File): String {
            return formatSize(calculateDirSize(file))
        }

        /**
         * 递归删除所有文件
         */
        fun deleteRecursively(dir: File) {
            // Only plain files are deleted, so subdirectories are emptied but kept; a missing path
            // or a plain file passed in is ignored.
            if (dir.exists() && dir.isDirectory) {
                val files = dir.listFiles()
                for (f in files) {
                    if (f.isDirectory) {
                        deleteRecursively(f)
                    } else {
                        f.delete()
                    }
                }
            }
        }

        /**
         * 递归计算目录下的文件总大小，计算结果单位为 byte
         */
        fun calculateDirSize(file: File): Long {
            var totalSize = 0L
            // Any failure while listing is printed, and the total gathered so far is returned.
            try {
                val fileList = file.listFiles()
                for (f in fileList) {
                    totalSize += if (f.isDirectory) calculateDirSize(f) else f.length()
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
            return totalSize
        }

        /**
         * 将传入的byte大小格式化为不同单位的字符串（最小单位为 KB）
         */
        fun formatSize(size: Long): String {
            val kb = size / 1024.0
            val mb = kb / 1024
            val gb = mb / 1024
            val tb = gb / 1024
            // Picks the largest unit whose value reaches 1, rounded half-up to two places: 1536
            // bytes gives "1.50 KB", 3145728 gives "3.00 MB", 0 gives "0.00 KB".
            when {
                mb < 1 -> return "${kb.toBigDecimal()
                    .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()} KB"
                gb < 1 -> return "${mb.toBigDecimal()
                    .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()} MB"
                tb < 1 -> return "${gb.toBigDecimal()
                    .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()} GB"
                else -> return "${BigDecimal(tb)
                    .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()} TB"
            }
        }
    }
}
