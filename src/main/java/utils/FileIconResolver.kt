/*
 * Maps a file path to the drawable resource id of an icon for its file type by testing the
 * lowercased end of the path against suffix lists. Each private predicate covers one category, and
 * getIconResource runs them in a fixed order. It returns the icon of the first category that
 * matches, or the unknown-file icon when none match.
 */
package utils

import com.zm.libSettings.R

object FileIconResolver {
    /**
     * Each test lowercases the path first, so case is ignored: "CLIP.MP4" counts as video. Every
     * suffix here includes the dot, so only a whole extension matches.
     */
    private fun isVideoFile(path: String): Boolean {
        return path.toLowerCase().endsWith(".mp4") ||
                path.toLowerCase().endsWith(".3gp") ||
                path.toLowerCase().endsWith(".wmv") ||
                path.toLowerCase().endsWith(".ts") ||
                path.toLowerCase().endsWith(".rmvb") ||
                path.toLowerCase().endsWith(".mov") ||
                path.toLowerCase().endsWith(".m4v") ||
                path.toLowerCase().endsWith(".avi") ||
                path.toLowerCase().endsWith(".m3u8") ||
                path.toLowerCase().endsWith(".3gpp") ||
                path.toLowerCase().endsWith(".3gpp2") ||
                path.toLowerCase().endsWith(".mkv") ||
                path.toLowerCase().endsWith(".flv") ||
                path.toLowerCase().endsWith(".divx") ||
                path.toLowerCase().endsWith(".f4v") ||
                path.toLowerCase().endsWith(".rm") ||
                path.toLowerCase().endsWith(".asf") ||
                path.toLowerCase().endsWith(".ram") ||
                path.toLowerCase().endsWith(".mpg") ||
                path.toLowerCase().endsWith(".v8") ||
                path.toLowerCase().endsWith(".swf") ||
                path.toLowerCase().endsWith(".m2v") ||
                path.toLowerCase().endsWith(".asx") ||
                path.toLowerCase().endsWith(".ra") ||
                path.toLowerCase().endsWith(".ndivx") ||
                path.toLowerCase().endsWith(".xvid")
    }

    /**
     * These suffixes carry no dot, so any path ending in those letters matches: "memo.AMR" does,
     * and so does a name like "xslk".
     */
    private fun isVoiceFile(path: String): Boolean {
        return path.toLowerCase().endsWith("amr") ||
                path.toLowerCase().endsWith("slk")
    }

    /**
     * Like the voice check, this compares bare letters, so a name that ends in "zip" or "rar"
     * matches even with no dot before it.
     */
    private fun isArchiveFile(path: String): Boolean {
        return path.toLowerCase().endsWith("zip") || path.toLowerCase().endsWith("rar")
    }

    private fun isPdfFile(path: String): Boolean {
        return path.toLowerCase().endsWith("pdf")
    }

    /**
     * ".wmv" is also in the video list. Because this category is tested first in getIconResource,
     * a .wmv path gets the music icon.
     */
    private fun isAudioFile(path: String): Boolean {
        return path.toLowerCase().endsWith(".mp1") ||
                path.toLowerCase().endsWith(".mp2") ||
                path.toLowerCase().endsWith(".mp3") ||
                path.toLowerCase().endsWith(".wav") ||
                path.toLowerCase().endsWith(".ape") ||
                path.toLowerCase().endsWith(".wmv") ||
                path.toLowerCase().endsWith(".vqf") ||
                path.toLowerCase().endsWith(".flac") ||
                path.toLowerCase().endsWith(".alac")
    }

    private fun isApkFile(path: String): Boolean {
        return path.toLowerCase().endsWith("apk")
    }

    private fun isTextFile(path: String): Boolean {
        return path.toLowerCase().endsWith("txt")
    }

    /**
     * Both endings are tested because "docx" does not end with "doc". The same holds for the
     * PowerPoint and Excel pairs below.
     */
    private fun isWordFile(path: String): Boolean {
        return path.toLowerCase().endsWith("doc") || path.toLowerCase().endsWith("docx")
    }

    private fun isPptFile(path: String): Boolean {
        return path.toLowerCase().endsWith("ppt") || path.toLowerCase().endsWith("pptx")
    }

    private fun isExcelFile(path: String): Boolean {
        return path.toLowerCase().endsWith("xls") || path.toLowerCase().endsWith("xlsx")
    }

    private fun isImageFile(path: String): Boolean {
        return path.toLowerCase().endsWith(".png") ||
                path.toLowerCase().endsWith(".jpg") ||
                path.toLowerCase().endsWith(".jpeg") ||
                path.toLowerCase().endsWith(".gif") ||
                path.toLowerCase().endsWith(".svg") ||
                path.toLowerCase().endsWith(".psd") ||
                path.toLowerCase().endsWith(".raw") ||
                path.toLowerCase().endsWith(".webp") ||
                path.toLowerCase().endsWith(".bmp") ||
                path.toLowerCase().endsWith(".tiff") ||
                path.toLowerCase().endsWith(".tga") ||
                path.toLowerCase().endsWith(".wmf")
    }

    /**
     * Branches are tried from top to bottom and the first true one wins, so their order settles
     * overlaps. For example, "clip.wmv" fails the image test, passes the audio test and never
     * reaches the video branch. Any path that matches no category, including an empty string,
     * falls through to the unknown icon.
     */
    fun getIconResource(path: String): Int {
        return when {
            isApkFile(path) -> R.drawable.icon_file_audio
            isVoiceFile(path) -> R.drawable.icon_file_audio
            isWordFile(path) -> R.drawable.icon_file_doc
            isImageFile(path) -> R.drawable.icon_file_img
            isAudioFile(path) -> R.drawable.icon_file_music
            isPdfFile(path) -> R.drawable.icon_file_pdf
            isPptFile(path) -> R.drawable.icon_file_ppt
            isTextFile(path) -> R.drawable.icon_file_txt
            // Only video suffixes that no earlier category claims reach this branch.
            isVideoFile(path) -> R.drawable.icon_file_video
            isExcelFile(path) -> R.drawable.icon_file_xls
            isArchiveFile(path) -> R.drawable.icon_file_zip
            else -> R.drawable.icon_file_unknown
        }
    }
}
