package utils;

import utils.file.FileUtils;
import utils.file.MediaFile;

/**
 * File kinds by extension, through MediaFile's table.
 */
public class FileTypeUtils {

    public static boolean isAudio(String path) {
        return MediaFile.isAudioFileType(getFileType(path));
    }

    public static boolean isVideo(String path) {
        return MediaFile.isVideoFileType(getFileType(path));
    }

    public static boolean isImage(String path) {
        return MediaFile.isImageFileType(getFileType(path));
    }

    public static boolean isDoc(String path) {
        // Goes by MIME type, so an extension that only the platform maps to one of these types
        // also counts.
        return FileUtils.DOC_MIME_TYPES.contains(MimeTypeUtils.getMimeType(path));
    }

    /**
     * One of MediaFile's FILE_TYPE_ values, or 0 for an unknown extension.
     */
    public static int getFileType(String path) {
        MediaFile.MediaFileType type = MediaFile.getFileType(path);
        // 0 matches none of the is*FileType checks, so an unknown file is not audio, video or
        // image.
        return type == null ? 0 : type.fileType;
    }
}
