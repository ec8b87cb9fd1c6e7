/*
 * Tests FileCategoryHelper against the MediaProvider stub, registered under MediaStore's authority
 * and filled in setUp with three audio, two video, three image and three file rows. Rows go in
 * through contentResolver with a title from the file name and a modification date in seconds, and
 * sizes are chosen so sums and orderings tell rows apart. QQ and WeChat sizes and the path-based
 * calls read real files under external storage or a TemporaryFolder, and FileOpenHelper is checked
 * with a registered PDF viewer.
 */
package utils.file

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.MediaStore.Files.FileColumns
import com.chad.library.adapter.base.entity.node.BaseNode
import com.lib.common.BaseApplication
import data.AllFileEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import stubs.media.MediaProvider
import testing.AppTest
import utils.file.FileCategoryHelper.FileCategory
import java.io.File
import java.util.Calendar

class FileCategoryHelperTest : AppTest() {

    @get:Rule
    val temp = TemporaryFolder()

    private val app get() = BaseApplication.app
    private lateinit var helper: FileCategoryHelper

    @Before
    fun setUp() {
        // Registered before any insert, so the rows below and the helper's queries reach this
        // provider.
        Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
        helper = FileCategoryHelper(app)
        audio("/s/Music/a.mp3", 300)
        audio("/s/Music/b.wav", 200)
        audio("/s/Music/c.ogg", 1100)
        video("/s/DCIM/Camera/v.mp4", 1000, 5000)
        video("/s/Movies/w.mp4", 4000, 9000)
        image("/s/DCIM/Camera/p1.jpg", 50, "1", "Camera", seconds(2024, 5, 1))
        image("/s/DCIM/Camera/p2.jpg", 70, "1", "Camera", seconds(2024, 3, 1))
        image("/s/Pictures/q.png", 30, "2", "Pictures", seconds(2024, 4, 1))
        file("/s/Download/d.pdf", "d", "application/pdf", 20)
        file("/s/Download/e.txt", "", "text/plain", 10)
        file("/s/Download/app.apk", "app", "application/vnd.android.package-archive", 900)
    }

    private fun seconds(y: Int, m: Int, d: Int) =
        Calendar.getInstance().apply { set(y, m - 1, d, 12, 0, 0) }.timeInMillis / 1000

    private fun insert(uri: Uri, path: String, size: Long, values: ContentValues.() -> Unit = {}) {
        val row = ContentValues().apply {
            put(FileColumns.DATA, path)
            put(FileColumns.TITLE, File(path).nameWithoutExtension)
            put(FileColumns.SIZE, size)
            // Default date, which image() replaces with its own for the month grouping.
            put(FileColumns.DATE_MODIFIED, seconds(2024, 1, 1))
            values()
        }
        app.contentResolver.insert(uri, row)
    }

    private fun audio(path: String, size: Long) = insert(MediaStore.Audio.Media.getContentUri("external"), path, size)

    private fun video(path: String, size: Long, duration: Long) =
        insert(MediaStore.Video.Media.getContentUri("external"), path, size) { put(FileColumns.DURATION, duration) }

    private fun image(path: String, size: Long, bucket: String, bucketName: String, date: Long) =
        insert(MediaStore.Images.Media.getContentUri("external"), path, size) {
            put(FileColumns.BUCKET_ID, bucket)
            put(FileColumns.BUCKET_DISPLAY_NAME, bucketName)
            put(FileColumns.DATE_MODIFIED, date)
        }

    private fun file(path: String, title: String, mime: String, size: Long) =
        insert(MediaStore.Files.getContentUri("external"), path, size) {
            // Replaces the title from the file name, so e.txt gets an empty title.
            put(FileColumns.TITLE, title)
            put(FileColumns.MIME_TYPE, mime)
        }

    private fun write(file: File, size: Int): File {
        file.parentFile!!.mkdirs()
        file.writeBytes(ByteArray(size))
        return file
    }

    private fun List<BaseNode>.names() = map { (it as AllFileEntity).name }.toSet()

    @Test
    fun categoriesAndTheirSizes() {
        val paths = mapOf(
            "a/B.Mp3" to FileCategory.Music, "v.mkv" to FileCategory.Video, "p.webp" to FileCategory.ALBUM,
            "d.docx" to FileCategory.Doc, "x.APK" to FileCategory.Apk, "noext" to FileCategory.ALBUM, "f.xyz" to FileCategory.ALBUM
        )
        // Suffix matching ignores case, and a path with no extension or an unknown one lands in
        // ALBUM.
        paths.forEach { (path, category) -> assertEquals(path, category, FileCategoryHelper.getCategoryForPath(path)) }

        // QQ: account folders of 5 to 16 digits beside the marker, and the cache; WeChat: 32-character folders
        val root = Environment.getExternalStorageDirectory()
        write(File(root, "tencent/MobileQQ/12345/f"), 10)
        write(File(root, "tencent/MobileQQ/1234/f"), 7)
        write(File(root, "Android/data/com.tencent.mobileqq/cache/c"), 3)
        write(File(root, "tencent/MicroMsg/${"a".repeat(32)}/f"), 6)
        write(File(root, "tencent/MicroMsg/short/f"), 100)

        val sizes = HashMap<FileCategory, Long>()
        // The map keeps the last size reported for each category.
        helper.refreshCategoryStats(object : SizeListener {
            override fun onSizeComputed(fileCategory: FileCategory, size: Long) {
                sizes[fileCategory] = size
            }
        })
        val expected = mapOf(
            FileCategory.Music to 500L, FileCategory.Video to 1000L, FileCategory.ALBUM to 150L,
            FileCategory.Doc to 20L, FileCategory.Apk to 900L, FileCategory.QQ to 13L, FileCategory.WeChat to 6L
        )
        // Music 500 is a.mp3 plus b.wav with c.ogg left out, Video 1000 is v.mp4 alone, ALBUM is
        // 50 + 70 + 30, Doc 20 is d.pdf without e.txt; QQ 13 is the 5-digit folder's 10 plus the
        // cache's 3, skipping the 4-digit folder, and WeChat 6 skips the short folder.
        assertEquals(expected, sizes)
        assertEquals(3L, helper.getCategoryStats(FileCategory.ALBUM).count)
        assertEquals(2L, helper.getCategoryStats(FileCategory.Music).count)
    }

    @Test
    fun mediaLists() {
        val all = helper.getAllFiles(null)
        // Rows come in ascending size, from d at 20 to w at 4000, named by title; e.txt, with size
        // 10 and an empty title, is not listed.
        assertEquals(listOf("d", "q", "p1", "p2", "b", "a", "app", "v", "c", "w"), all.map { it.name })
        assertEquals("application/pdf", all[0].mimeType)

        val videos = helper.getVideos(null)
        // longTime comes from the DURATION column.
        assertEquals(listOf(5000L, 9000L), videos.map { it.longTime })

        val albums = helper.getAlbums("_size > 0")
        // Images group by BUCKET_ID; Camera holds p1 and p2, so its size is 50 + 70 = 120.
        assertEquals(listOf("Camera" to 2L, "Pictures" to 1L), albums.map { it.name to it.count })
        assertEquals(listOf(120L, 30L), albums.map { it.size })

        val months = helper.getAlbumsGroupedByDate("").map { it as AllFileEntity }
        // Groups run newest month first, named in the yyyy年MM月 form, each holding only the images
        // of its month.
        assertEquals(listOf("2024年05月", "2024年04月", "2024年03月"), months.map { it.name })
        assertEquals(listOf("p1"), months[0].list.map { (it as AllFileEntity).name })

        // Newest first by modification date: May, April, March.
        assertEquals(listOf("p1", "q", "p2"), helper.getAlbumFiles("").map { it.name })

        val progress = ArrayList<Int>()
        var largest: List<AllFileEntity> = emptyList()
        helper.loadLargestFiles(object : FileListListener {
            override fun onFilesLoaded(fileCategory: FileCategory, data: ArrayList<AllFileEntity>, percent: Int) {
                largest = data
                progress.add(percent)
            }
        })
        // Descending size from w at 4000 down to b at 200; the rows of 20 to 70 bytes are left
        // out, and the last progress call reports 100.
        assertEquals(listOf("w", "c", "v", "app", "a", "b"), largest.map { it.name })
        assertEquals(100, progress.last())
    }

    @Test
    fun albumsCloseTheCursorOfEachBucket() {
        val media = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        val cursors = ArrayList<Cursor>()
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            // Passes each query to the stub and records its cursor; the other calls do nothing,
            // since only queries are counted.
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = media.query(uri, p, s, a, o).also { cursors.add(it) }
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun getType(uri: Uri): String? = null
        })
        assertEquals(2, helper.getAlbums("_size > 0").size)
        // One query lists the buckets and one more runs per bucket, so two albums make three
        // cursors, all closed once getAlbums returns.
        assertEquals(3, cursors.size)
        assertTrue(cursors.all { it.isClosed })
    }

    @Test
    fun filesInFoldersAndFolderSize() {
        val dir = temp.newFolder("a")
        write(File(dir, "x.mp3"), 3)
        write(File(dir, "b/y.jpg"), 5)
        write(File(dir, "z.bin"), 4)
        val doc = write(File(temp.root, "doc.pdf"), 2)
        write(File(temp.root, "wx/${"b".repeat(32)}/k.mp4"), 1)
        write(File(temp.root, "qq/123456/m.png"), 1)
        write(File(temp.root, "qq/12/n.png"), 1)

        var reported: List<BaseNode>? = null
        val listener = object : NodeProgressListener {
            override fun onProgress(data: List<BaseNode>, progress: Int) {
                if (progress == 100) reported = data
            }
        }
        // The folder is walked into its subfolder for y.jpg and z.bin is skipped; doc.pdf is taken
        // as given; wx/ssssss names no folder yet still yields k.mp4 from the 32-character folder
        // in wx.
        val nodes = helper.collectPathNodes(listOf(dir.path, doc.path, File(temp.root, "wx/ssssss").path), listener)
        assertEquals(setOf("x.mp3", "y.jpg", "doc.pdf", "k.mp4"), nodes.names())
        // The list returned equals the one reported at progress 100.
        assertEquals(nodes, reported)
        assertEquals(MediaFile.FILE_TYPE_AUDIO, nodes.map { it as AllFileEntity }.first { it.name == "x.mp3" }.fileType)

        val strict = helper.collectPathNodesStrict(listOf(File(temp.root, "qq/ssssss").path), null)
        // The strict call takes m.png from the 6-digit folder but not n.png from the 2-digit one.
        assertEquals(setOf("m.png"), strict.names())

        // Counts nested files: 3 + 5 + 4 = 12 bytes.
        assertEquals(12L, helper.getFolderSize(dir))
    }

    @Test
    fun deleteRows() {
        // Each delete returns the number of rows removed; after d, app and q go, the rest keep
        // ascending size order.
        assertEquals(1, helper.deleteByPath("/s/Download/d.pdf"))
        val id = helper.getAllFiles(null).first { it.name == "app" }.id
        assertEquals(1, helper.deleteById(id))
        helper.deleteImage("/s/Pictures/q.png")
        assertEquals(listOf("p1", "p2", "b", "a", "v", "c", "w"), helper.getAllFiles(null).map { it.name })
    }

    @Test
    fun openFileOfAKnownAndAnUnknownType() {
        val viewer = ComponentName("viewer.pdf", "viewer.pdf.View")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(viewer)
            // The DEFAULT category lets startActivity resolve the implicit intent, and
            // checkActivities(true) makes a start with no match throw rather than pass silently.
            addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW, "application/pdf").apply {
                addCategory(Intent.CATEGORY_DEFAULT)
            })
        }
        shadowOf(app).checkActivities(true)

        onMain { FileOpenHelper.openFile(app, "/s/Download/d.pdf") }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/pdf", intent.type)
        // The type comes from the suffix and the data is a file uri of the path.
        assertEquals(Uri.fromFile(File("/s/Download/d.pdf")), intent.data)

        onMain { FileOpenHelper.openFile(app, "/s/Download/d.qqq") }
        assertEquals(null, shadowOf(app).nextStartedActivity)
        // No activity starts and the toast names the suffix with its dot; a name without a dot
        // leaves the suffix empty.
        assertEquals("无法打开后缀名为.qqq的文件！", toast())

        onMain { FileOpenHelper.openFile(app, "/s/Download/README") }
        assertEquals(null, shadowOf(app).nextStartedActivity)
        assertEquals("无法打开后缀名为的文件！", toast())
    }
}
