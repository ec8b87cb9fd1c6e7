/*
 * Holds the MIME types that FileTypeUtils.isDoc checks a path's MIME type against.
 */
package utils.file;

import java.util.HashSet;
import java.util.Set;

public class FileUtils {
    /**
     * The MIME types counted as documents: text, PDF, Word, Excel and PowerPoint.
     */
    public static final Set<String> DOC_MIME_TYPES = new HashSet<String>() {
        {
            // These are the same eight MIME types MediaFile gives TXT, PDF, DOC, DOCX, XLS, XLSX,
            // PPT and PPTX, so a path with any of those extensions counts as a document.
            add("text/plain");
            add("application/pdf");
            add("application/msword");
            add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            add("application/vnd.ms-excel");
            add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            add("application/vnd.ms-powerpoint");
            add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
        }
    };
}
