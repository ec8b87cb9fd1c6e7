package utils;

import android.webkit.MimeTypeMap;

import java.util.Locale;

import utils.file.MediaFile;

public class MimeTypeUtils {

    /**
     * MediaFile's MIME type for the path's extension, else the platform's; null when neither
     * knows it.
     */
    public static String getMimeType(String path) {
        MediaFile.MediaFileType type = MediaFile.getFileType(path);
        if (type != null)
            return type.mimeType;
        // With no dot there is no extension, and MimeTypeMap is not asked.
        int lastDot = path.lastIndexOf('.');
        if (lastDot < 0)
            return null;
        // Lower-cased because MimeTypeMap's table holds lowercase extensions.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(lastDot + 1).toLowerCase(Locale.ROOT));
    }
}
