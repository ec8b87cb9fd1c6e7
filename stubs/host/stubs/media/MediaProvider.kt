/*
 * Stand-in for the device's media provider (authority media), which Robolectric does not have.
 * Tests register it with Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY).
 * One files table in an in-memory SQLite database holds every media row; as on a device,
 * content://media/external/file serves all of them, and .../images/media, .../audio/media and
 * .../video/media the rows of their media_type, which an insert through them sets. A row's bucket is
 * its folder, as on a device, unless the insert names one. The caller's
 * selection is put in parentheses after the media type, as the device's provider does.
 */
package stubs.media

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore.Files.FileColumns
import java.io.File

class MediaProvider : ContentProvider() {

    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE files (${FileColumns._ID} INTEGER PRIMARY KEY AUTOINCREMENT, ${FileColumns.DATA}, " +
                "${FileColumns.TITLE}, ${FileColumns.MIME_TYPE}, ${FileColumns.SIZE} INTEGER, " +
                "${FileColumns.DATE_MODIFIED} INTEGER, ${FileColumns.BUCKET_ID} INTEGER, ${FileColumns.BUCKET_DISPLAY_NAME}, " +
                "${FileColumns.DURATION} INTEGER, ${FileColumns.MEDIA_TYPE} INTEGER)"
        )
        return true
    }

    /** The media type a uri stands for, null for all files. */
    private fun mediaType(uri: Uri): Int? = when (uri.pathSegments.getOrNull(1)) {
        "file" -> null
        "images" -> FileColumns.MEDIA_TYPE_IMAGE
        "audio" -> FileColumns.MEDIA_TYPE_AUDIO
        "video" -> FileColumns.MEDIA_TYPE_VIDEO
        else -> throw IllegalArgumentException("Unknown URI $uri")
    }

    private fun where(uri: Uri, selection: String?): String? {
        val type = mediaType(uri)?.let { "${FileColumns.MEDIA_TYPE} = $it" }
        val own = selection?.takeIf { it.isNotEmpty() }?.let { "($it)" }
        return listOfNotNull(type, own).joinToString(" AND ").ifEmpty { null }
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor = db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        mediaType(uri)?.let { row.put(FileColumns.MEDIA_TYPE, it) }
        // This stub needs _data, and without it File(null) throws. On Android 10 and later, the
        // device's provider builds the path from relative_path and _display_name.
        val folder = File(row.getAsString(FileColumns.DATA)).parentFile
        if (!row.containsKey(FileColumns.BUCKET_ID) && folder != null) {
            row.put(FileColumns.BUCKET_ID, folder.path.lowercase().hashCode())
            row.put(FileColumns.BUCKET_DISPLAY_NAME, folder.name)
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow("files", null, row))
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        db.update("files", values, where(uri, selection), selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        db.delete("files", where(uri, selection), selectionArgs)

    override fun getType(uri: Uri): String? = null
}
