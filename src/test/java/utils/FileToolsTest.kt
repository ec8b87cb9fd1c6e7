/*
 * Checks FileIconResolver, PathNormalizer, ParallelLineReader and Md5Utils, writing real files
 * into a TemporaryFolder. ParallelLineReader hands lines to its callback on worker threads, so
 * each check collects into a ConcurrentLinkedQueue and polls for up to 5 seconds before closing
 * the reader.
 */
package utils

import com.zm.libSettings.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import testing.AppTest
import java.util.concurrent.ConcurrentLinkedQueue

class FileToolsTest : AppTest() {

    @get:Rule
    val temp = TemporaryFolder()

    @Test
    fun iconsBySuffix() {
        val icons = mapOf(
            "a.DOCX" to R.drawable.icon_file_doc, "b.png" to R.drawable.icon_file_img, "c.wmv" to R.drawable.icon_file_music,
            "d.pdf" to R.drawable.icon_file_pdf, "e.pptx" to R.drawable.icon_file_ppt, "f.txt" to R.drawable.icon_file_txt,
            "g.mkv" to R.drawable.icon_file_video, "h.xlsx" to R.drawable.icon_file_xls, "i.rar" to R.drawable.icon_file_zip,
            "j.apk" to R.drawable.icon_file_audio, "k.bin" to R.drawable.icon_file_unknown
        )
        // Suffixes match regardless of case, an unlisted one falls to the unknown icon, and the
        // path is the assertion message so a failure names its file.
        icons.forEach { (path, icon) -> assertEquals(path, icon, FileIconResolver.getIconResource(path)) }
    }

    @Test
    fun normalizePath() {
        // Leading, trailing and doubled slashes drop out, common passes unchanged, other segments
        // gain the same prefix and suffix, and a segment that already has them is not wrapped
        // again.
        assertEquals("common/uapWuserkzsM/uapWinfokzsM", PathNormalizer.normalizePath("/common/user//info/"))
        assertEquals("uapWakzsM/b", PathNormalizer.normalizePath("/uapWakzsM/b"))
        assertEquals("", PathNormalizer.normalizePath(""))
    }

    @Test
    fun readLinesInParallel() {
        val file = temp.newFile("lines.txt")
        // Mixed line endings and a blank line: the reader must strip the carriage return and
        // deliver no empty line, with a 4-byte buffer smaller than every line.
        file.writeText("first line\r\nsecond\n\nthird line here\nfourth")
        val lines = ConcurrentLinkedQueue<String>()
        val reader = ParallelLineReader.Builder(file.path) { lines.add(it) }.threadCount(3).bufferSize(4).build()
        reader.start()
        val deadline = System.currentTimeMillis() + 5000
        while (lines.size < 4 && System.currentTimeMillis() < deadline) Thread.sleep(10)
        reader.close()
        assertEquals(setOf("first line", "second", "third line here", "fourth"), lines.toSet())
        // The size check after the set catches a line delivered twice.
        assertEquals(4, lines.size)

        // 9 bytes on 4 threads: no more chunks than threads, so no chunk waits for a free thread
        val five = temp.newFile("five.txt").apply { writeText("a\nb\nc\nd\ne") }
        val read = ConcurrentLinkedQueue<String>()
        val fiveReader = ParallelLineReader.Builder(five.path) { read.add(it) }.threadCount(4).build()
        fiveReader.start()
        val end = System.currentTimeMillis() + 5000
        while (read.size < 5 && System.currentTimeMillis() < end) Thread.sleep(10)
        fiveReader.close()
        assertEquals(setOf("a", "b", "c", "d", "e"), read.toSet())

        val empty = temp.newFile("empty.txt")
        val emptyReader = ParallelLineReader.Builder(empty.path) {}.build()
        emptyReader.start()
        emptyReader.close()
        // A path that does not exist, given with a null callback, is refused when the Builder is
        // constructed, before build().
        assertThrows(IllegalArgumentException::class.java) { ParallelLineReader.Builder(temp.root.path + "/none", null) }
    }

    @Test
    fun md5OfTextAndFile() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.stringMd5("abc"))
        // Empty input gives an empty string, not the digest of no bytes.
        assertEquals("", Md5Utils.stringMd5(""))
        val file = temp.newFile("abc")
        file.writeBytes(ByteArray(3000) { (it % 7).toByte() })
        assertEquals(java.security.MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) },
            Md5Utils.fileMd5(file))
        // A directory gives null.
        assertNull(Md5Utils.fileMd5(temp.root))
        // Each byte becomes two lowercase digits, read unsigned: -1 is ff and 10 is 0a.
        assertEquals("00ff0a", Md5Utils.toHex(byteArrayOf(0, -1, 10)))
    }
}
