package utils.file

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.text.TextUtils
import android.webkit.MimeTypeMap
import android.widget.Toast
import java.io.File
import java.util.Locale

/**
 * 文件打开帮助类
 */
object FileOpenHelper {
    /**
     * Keys are lowercase and keep the leading dot, for example ".mp3".
     */
    private val MIME_TYPES: MutableMap<String, String> = HashMap()

    private fun getMimeType(file: File): String {
        val filename = file.name
        // lastIndexOf picks only the final extension: "a.tar.gz" gives ".gz".
        val dotIndex = filename.lastIndexOf(".")
        if (dotIndex < 0) {
            return "*/*"
        }
        // The substring keeps the dot so it matches the table keys: "Photo.JPG" becomes ".jpg",
        // which gives "image/jpeg".
        val extension = filename.substring(dotIndex, filename.length).lowercase(Locale.getDefault())
        if ("" == extension) return "*/*"
        var type = MIME_TYPES[extension]
        if (type == null) type = "*/*"
        return type
    }

    fun openFile(context: Context, filePath: String) {
        val dotIndex = filePath.lastIndexOf('.')
        // A path without a dot has no extension: the lookup below then throws inside the try and
        // the toast shows.
        val extension = if (dotIndex < 0) "" else filePath.substring(dotIndex).lowercase(Locale.US)
        var oldPolicy: StrictMode.VmPolicy? = null
        // VERSION_CODES.N is API 24.
        val isAndroidN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        try {
            if (isAndroidN) {
                // The current policy is saved so the finally block can put it back.
                oldPolicy = StrictMode.getVmPolicy()
                val builder = StrictMode.VmPolicy.Builder()
                StrictMode.setVmPolicy(builder.build())
            }
            val mimeTypeMap = MimeTypeMap.getSingleton()
            // MimeTypeMap expects the extension without the dot, so ".pdf" is passed as "pdf".
            var type = mimeTypeMap.getMimeTypeFromExtension(extension.substring(1))
            if (TextUtils.isEmpty(type)) {
                // An unknown type becomes "", and the intent carries that empty type.
                type = ""
            }
            val intent = Intent()
            // NEW_TASK lets startActivity work when the context is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.action = Intent.ACTION_VIEW
            val uri = Uri.fromFile(File(filePath))
            intent.setDataAndType(uri, type) //设置显示来源和类型
            // If no app can handle the intent, startActivity throws; the catch below logs it and
            // shows the toast.
            context.startActivity(intent) //打开
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "无法打开后缀名为${extension}的文件！", Toast.LENGTH_LONG).show()
        } finally {
            if (isAndroidN) {
                // Running in finally restores the old policy whether the launch succeeded or
                // threw.
                StrictMode.setVmPolicy(oldPolicy)
            }
        }
    }

    /**
     * The object initializer fills the table once, the first time FileOpenHelper is accessed.
     */
    init {
        MIME_TYPES[".3gp"] = "video/3gpp"
        MIME_TYPES[".apk"] = "application/vnd.android.package-archive"
        MIME_TYPES[".asf"] = "video/x-ms-asf"
        MIME_TYPES[".avi"] = "video/x-msvideo"
        MIME_TYPES[".bin"] = "application/octet-stream"
        MIME_TYPES[".bmp"] = "image/bmp"
        MIME_TYPES[".c"] = "text/plain"
        MIME_TYPES[".class"] = "application/octet-stream"
        MIME_TYPES[".conf"] = "text/plain"
        MIME_TYPES[".cpp"] = "text/plain"
        MIME_TYPES[".doc"] = "application/msword"
        MIME_TYPES[".docx"] = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        MIME_TYPES[".xls"] = "application/vnd.ms-excel"
        MIME_TYPES[".xlsx"] = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        MIME_TYPES[".exe"] = "application/octet-stream"
        MIME_TYPES[".gif"] = "image/gif"
        MIME_TYPES[".gtar"] = "application/x-gtar"
        MIME_TYPES[".gz"] = "application/x-gzip"
        MIME_TYPES[".h"] = "text/plain"
        MIME_TYPES[".htm"] = "text/html"
        MIME_TYPES[".html"] = "text/html"
        MIME_TYPES[".jar"] = "application/java-archive"
        MIME_TYPES[".java"] = "text/plain"
        MIME_TYPES[".jpeg"] = "image/jpeg"
        MIME_TYPES[".jpg"] = "image/jpeg"
        MIME_TYPES[".js"] = "application/x-javascript"
        MIME_TYPES[".log"] = "text/plain"
        MIME_TYPES[".m3u"] = "audio/x-mpegurl"
        MIME_TYPES[".m4a"] = "audio/mp4a-latm"
        MIME_TYPES[".m4b"] = "audio/mp4a-latm"
        MIME_TYPES[".m4p"] = "audio/mp4a-latm"
        MIME_TYPES[".m4u"] = "video/vnd.mpegurl"
        MIME_TYPES[".m4v"] = "video/x-m4v"
        MIME_TYPES[".mov"] = "video/quicktime"
        MIME_TYPES[".mp2"] = "audio/x-mpeg"
        MIME_TYPES[".mp3"] = "audio/x-mpeg"
        MIME_TYPES[".mp4"] = "video/mp4"
        MIME_TYPES[".mpc"] = "application/vnd.mpohun.certificate"
        MIME_TYPES[".mpe"] = "video/mpeg"
        MIME_TYPES[".mpeg"] = "video/mpeg"
        MIME_TYPES[".mpg"] = "video/mpeg"
        MIME_TYPES[".mpg4"] = "video/mp4"
        MIME_TYPES[".mpga"] = "audio/mpeg"
        MIME_TYPES[".msg"] = "application/vnd.ms-outlook"
        MIME_TYPES[".ogg"] = "audio/ogg"
        MIME_TYPES[".pdf"] = "application/pdf"
        MIME_TYPES[".png"] = "image/png"
        MIME_TYPES[".pps"] = "application/vnd.ms-powerpoint"
        MIME_TYPES[".ppt"] = "application/vnd.ms-powerpoint"
        MIME_TYPES[".pptx"] = "application/vnd.openxmlformats-officedocument.presentationml.presentation"
        MIME_TYPES[".prop"] = "text/plain"
        MIME_TYPES[".rc"] = "text/plain"
        MIME_TYPES[".rmvb"] = "audio/x-pn-realaudio"
        MIME_TYPES[".rtf"] = "application/rtf"
        MIME_TYPES[".sh"] = "text/plain"
        MIME_TYPES[".tar"] = "application/x-tar"
        MIME_TYPES[".tgz"] = "application/x-compressed"
        MIME_TYPES[".txt"] = "text/plain"
        MIME_TYPES[".wav"] = "audio/x-wav"
        MIME_TYPES[".wma"] = "audio/x-ms-wma"
        MIME_TYPES[".wmv"] = "audio/x-ms-wmv"
        MIME_TYPES[".wps"] = "application/vnd.ms-works"
        MIME_TYPES[".xml"] = "text/plain"
        MIME_TYPES[".z"] = "application/x-compress"
        MIME_TYPES[".zip"] = "application/x-zip-compressed"
        MIME_TYPES[""] = "*/*"
    }
}
