/*
 * Builds a static table from upper-case extension to MediaFileType once, when the class loads, and
 * answers every lookup from it. FileTypeUtils reads the type code from getFileType, and
 * MimeTypeUtils reads the MIME type. The isXFileType checks only compare a code against the
 * constants. A path with no entry gets code 0 from FileTypeUtils, which matches none of them.
 */
package utils.file;

import java.util.HashMap;
import java.util.Locale;

/**
 * Media type lookup by file extension: each known extension maps to a file type (audio, video,
 * image or document) and its MIME type. Paths with no known extension give null.
 */
public class MediaFile {
    /**
     * Codes start at 1, so the 0 that FileTypeUtils returns for an unknown extension is none of
     * these kinds.
     */
    public static final int FILE_TYPE_AUDIO = 1;
    public static final int FILE_TYPE_VIDEO = 2;
    public static final int FILE_TYPE_IMAGE = 3;
    public static final int FILE_TYPE_DOC = 4;

    /**
     * Both fields are final. The constructor is package-private, so only code in this package can
     * create one.
     */
    public static class MediaFileType {
        public final int fileType;
        public final String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    /**
     * Keys are upper case because getFileType upper-cases the extension before the lookup. A
     * lower-case key added here would never be found. The map is written only in the static block
     * below.
     */
    private static final HashMap<String, MediaFileType> FILE_TYPE_MAP = new HashMap<String, MediaFileType>();

    private static void addFileType(String extension, int fileType, String mimeType) {
        // A repeated extension replaces the earlier entry, since HashMap.put keeps the last value.
        FILE_TYPE_MAP.put(extension, new MediaFileType(fileType, mimeType));
    }

    static {
        addFileType("MP3", FILE_TYPE_AUDIO, "audio/mpeg");
        addFileType("M4A", FILE_TYPE_AUDIO, "audio/mp4");
        addFileType("WAV", FILE_TYPE_AUDIO, "audio/x-wav");
        addFileType("AMR", FILE_TYPE_AUDIO, "audio/amr");
        addFileType("AWB", FILE_TYPE_AUDIO, "audio/amr-wb");
        addFileType("WMA", FILE_TYPE_AUDIO, "audio/x-ms-wma");
        addFileType("OGG", FILE_TYPE_AUDIO, "audio/ogg");
        addFileType("AAC", FILE_TYPE_AUDIO, "audio/aac");
        addFileType("FLAC", FILE_TYPE_AUDIO, "audio/flac");
        addFileType("MID", FILE_TYPE_AUDIO, "audio/midi");
        // MID and MIDI share a MIME type, as do MP4/M4V, 3GP/3GPP and JPG/JPEG. Each spelling
        // needs its own key.
        addFileType("MIDI", FILE_TYPE_AUDIO, "audio/midi");

        addFileType("MP4", FILE_TYPE_VIDEO, "video/mp4");
        addFileType("M4V", FILE_TYPE_VIDEO, "video/mp4");
        addFileType("3GP", FILE_TYPE_VIDEO, "video/3gpp");
        addFileType("3GPP", FILE_TYPE_VIDEO, "video/3gpp");
        addFileType("3G2", FILE_TYPE_VIDEO, "video/3gpp2");
        addFileType("WMV", FILE_TYPE_VIDEO, "video/x-ms-wmv");
        addFileType("ASF", FILE_TYPE_VIDEO, "video/x-ms-asf");
        addFileType("MKV", FILE_TYPE_VIDEO, "video/x-matroska");
        addFileType("WEBM", FILE_TYPE_VIDEO, "video/webm");
        addFileType("TS", FILE_TYPE_VIDEO, "video/mp2ts");
        addFileType("AVI", FILE_TYPE_VIDEO, "video/avi");
        addFileType("FLV", FILE_TYPE_VIDEO, "video/x-flv");
        addFileType("MOV", FILE_TYPE_VIDEO, "video/quicktime");

        addFileType("JPG", FILE_TYPE_IMAGE, "image/jpeg");
        addFileType("JPEG", FILE_TYPE_IMAGE, "image/jpeg");
        addFileType("GIF", FILE_TYPE_IMAGE, "image/gif");
        addFileType("PNG", FILE_TYPE_IMAGE, "image/png");
        addFileType("BMP", FILE_TYPE_IMAGE, "image/x-ms-bmp");
        addFileType("WBMP", FILE_TYPE_IMAGE, "image/vnd.wap.wbmp");
        addFileType("WEBP", FILE_TYPE_IMAGE, "image/webp");
        addFileType("HEIC", FILE_TYPE_IMAGE, "image/heic");

        // There is no document check in this class. FileTypeUtils.isDoc tests by MIME type against
        // FileUtils.DOC_MIME_TYPES, which holds the same eight types.
        addFileType("TXT", FILE_TYPE_DOC, "text/plain");
        addFileType("PDF", FILE_TYPE_DOC, "application/pdf");
        addFileType("DOC", FILE_TYPE_DOC, "application/msword");
        addFileType("DOCX", FILE_TYPE_DOC, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        addFileType("XLS", FILE_TYPE_DOC, "application/vnd.ms-excel");
        addFileType("XLSX", FILE_TYPE_DOC, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        addFileType("PPT", FILE_TYPE_DOC, "application/vnd.ms-powerpoint");
        addFileType("PPTX", FILE_TYPE_DOC, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
    }

    public static boolean isAudioFileType(int fileType) {
        return fileType == FILE_TYPE_AUDIO;
    }

    public static boolean isVideoFileType(int fileType) {
        return fileType == FILE_TYPE_VIDEO;
    }

    public static boolean isImageFileType(int fileType) {
        return fileType == FILE_TYPE_IMAGE;
    }

    /**
     * Only the text after the last dot counts, in any case: "a/B.Mp3" is audio/mpeg.
     */
    public static MediaFileType getFileType(String path) {
        // Only the last dot counts: "a.tar.gz" looks up GZ. "dir.v2/readme" looks up "V2/README"
        // and finds nothing, and a path ending in a dot looks up an empty key and gets null. A
        // null path throws NullPointerException.
        int lastDot = path.lastIndexOf('.');
        if (lastDot < 0)
            return null;
        // Locale.ROOT keeps the upper-casing independent of the device language. Under a Turkish
        // locale, for example, "gif" would otherwise become "GİF" and miss the GIF key.
        return FILE_TYPE_MAP.get(path.substring(lastDot + 1).toUpperCase(Locale.ROOT));
    }
}
