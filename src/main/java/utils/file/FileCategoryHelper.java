/*
 * Sorts device files into categories and reports a count, a size and item lists for each. Counts
 * and sizes come mostly from MediaStore queries whose projection is COUNT(_id) and SUM(_size); the
 * QQ and WeChat sizes come from walking configured folders on disk instead. Results are passed to
 * a SizeListener and stored in categoryStats. List methods run a MediaStore query with the
 * caller's selection and a sort order, then turn each cursor row into an AllFileEntity, or they
 * walk directories into BaseNode lists. The directory walkers also append to the shared public
 * nodes list, which collectPathNodes and collectPathNodesStrict clear at the start.
 */
package utils.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.zm.libSettings.R;

import configs.Constants;

import data.AllFileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import utils.DateUtil;
import utils.FileTypeUtils;
import utils.MimeTypeUtils;

public class FileCategoryHelper {
    /**
     * Indexes into cursors built from the {COUNT(_id), SUM(_size)} projection used by
     * queryVideoStats, queryMediaStats and getAlbums, so the count is at 0 and the sum at 1;
     * reordering that projection breaks these reads.
     */
    public static final int COLUMN_COUNT = 0;
    public static final int COLUMN_SIZE = 1;
    public static final int COLUMN_DATA = 2;
    public static final int COLUMN_DATE = 3;

    private static final String TAG = "FileCategoryHelper";

    public enum FileCategory {
        ALL, Music, Video, ALBUM, Doc, Apk, QQ, WeChat
    }

    /**
     * Non-static inner class, so each instance belongs to a helper; updateStats and
     * getCategoryStats create them, and count and size are overwritten each refresh, never
     * accumulated.
     */
    public class CategoryStats {
        public long count;
        public long size;
    }

    private Context context;
    private FileCategory category;
    /**
     * Holds at most one entry per category; refreshCategoryStats zeroes every entry before
     * querying, and getAllCategoryStats hands out this same map, so callers see later updates.
     */
    private HashMap<FileCategory, CategoryStats> categoryStats = new HashMap<FileCategory, CategoryStats>();
    /**
     * Compared with equalsIgnoreCase, so "APK" and "apk" both match.
     */
    private static String APK_EXTENSION = "apk";

    public FileCategoryHelper(Context context) {
        this.context = context;
        // Starts on ALL; setCategory changes it and getCategoryNameRes reads it.
        this.category = FileCategory.ALL;
    }

    /**
     * Public and mutable; the static block puts one entry for each of the eight FileCategory
     * constants, which getCategoryNameRes relies on.
     */
    public static HashMap<FileCategory, Integer> CATEGORY_NAME_RES;
    /**
     * Every constant in declaration order; refreshCategoryStats iterates it to reset all stats to
     * zero.
     */
    public static FileCategory[] ALL_CATEGORIES = {
            FileCategory.ALL,
            FileCategory.Music,
            FileCategory.Video,
            FileCategory.ALBUM,
            FileCategory.Doc,
            FileCategory.Apk,
            FileCategory.QQ,
            FileCategory.WeChat
    };

    static {
        CATEGORY_NAME_RES = new HashMap<FileCategory, Integer>();
        CATEGORY_NAME_RES.put(FileCategory.ALL, R.string.category_all);
        CATEGORY_NAME_RES.put(FileCategory.Music, R.string.category_music);
        CATEGORY_NAME_RES.put(FileCategory.Video, R.string.category_video);
        CATEGORY_NAME_RES.put(FileCategory.ALBUM, R.string.category_album);
        CATEGORY_NAME_RES.put(FileCategory.Doc, R.string.category_document);
        CATEGORY_NAME_RES.put(FileCategory.Apk, R.string.category_apk);
        CATEGORY_NAME_RES.put(FileCategory.QQ, R.string.category_qq);
        CATEGORY_NAME_RES.put(FileCategory.WeChat, R.string.category_wechat);
    }

    /**
     * Checks the media type first in the order audio, video, image, then document MIME, then falls
     * back to the extension; any path matching none of these, including one without a dot, ends up
     * as ALBUM.
     */
    public static FileCategory getCategoryForPath(String path) {

        // 按媒体文件类型判断
        MediaFile.MediaFileType typeInfo = MediaFile.getFileType(path);
        if (typeInfo != null) {
            if (MediaFile.isAudioFileType(typeInfo.fileType)) {
                return FileCategory.Music;
            }
            if (MediaFile.isVideoFileType(typeInfo.fileType)) {
                return FileCategory.Video;
            }
            if (MediaFile.isImageFileType(typeInfo.fileType)) {
                return FileCategory.ALBUM;
            }

            // 检查文档类型
            if (FileUtils.DOC_MIME_TYPES.contains(typeInfo.mimeType)) {
                return FileCategory.Doc;
            }
        }
        // The last dot in the whole path is used, so a dotted directory counts: "/a.b/file" gives
        // ext "b/file", which is not apk, so the result is ALBUM.
        int dotPosition = path.lastIndexOf('.');
        if (dotPosition < 0)
            return FileCategory.ALBUM;

        String ext = path.substring(dotPosition + 1);
        if (ext.equalsIgnoreCase(APK_EXTENSION))
            return FileCategory.Apk;


        return FileCategory.ALBUM;
    }

    /**
     * Linear scan; a null value simply never matches, while a null entry in values throws
     * NullPointerException.
     */
    private static boolean containsIgnoreCase(String value, String[] values) {
        for (String item : values) {
            if (item.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    // 收集目录文件
    public List<BaseNode> nodes = new ArrayList<>();

    /**
     * Depth-first walk that keeps only audio, video, image or document files. Each kept file goes
     * into both the returned list and the shared nodes field, and nested results climb back
     * through every level via addAll. An exception inside one directory stops only the rest of
     * that directory's entries; whatever was gathered before it is still returned.
     */
    private List<BaseNode> collectFiles(File root) {
        List<BaseNode> files = new ArrayList<>();
        try {

            // listFiles returns null for a non-directory or on an I/O error, and both null and
            // empty leave the list empty.
            File[] children = root.listFiles();
            if (children != null && children.length > 0) {
                for (File file : children) {
                    if (file.isDirectory()) {
                        files.addAll(collectFiles(file));

                    } else {

                        String mimeType = MimeTypeUtils.getMimeType(file.getPath());
                        if (mimeType == null)
                            mimeType = "*/*";
                        // The only difference from collectMediaFiles: files with no parent are
                        // dropped here.
                        if (file.getParent() == null)
                            continue;

                        boolean isAudio = FileTypeUtils.isAudio(file.getPath());
                        boolean isVideo = FileTypeUtils.isVideo(file.getPath());
                        boolean isImage = FileTypeUtils.isImage(file.getPath());
                        boolean isDoc = FileTypeUtils.isDoc(file.getPath());

                        // Files of any other type are skipped without a node.
                        if (isAudio || isVideo || isImage || isDoc) {
                            AllFileEntity node = new AllFileEntity();
                            node.setName(file.getName());
                            node.setPath(file.getPath());
                            node.setSize(file.length());
                            node.setFileType(FileTypeUtils.getFileType(file.getPath()));
                            node.setMimeType(mimeType);
                            node.setDateModified(file.lastModified());
                            node.setSelect(false);
                            files.add(node);
                            nodes.add(node);

                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return files;
    }

    // 收集文件
    private List<BaseNode> collectMediaFiles(File root) {
        // Same walk as collectFiles minus the parent check; collectPathNodes uses this one, while
        // collectPathNodesStrict uses collectFiles.
        List<BaseNode> files = new ArrayList<>();
        try {

            File[] children = root.listFiles();
            if (children != null && children.length > 0) {
                for (File file : children) {
                    if (file.isDirectory()) {
                        files.addAll(collectMediaFiles(file));

                    } else {

                        String mimeType = MimeTypeUtils.getMimeType(file.getPath());
                        if (mimeType == null)
                            mimeType = "*/*";

                        boolean isAudio = FileTypeUtils.isAudio(file.getPath());
                        boolean isVideo = FileTypeUtils.isVideo(file.getPath());
                        boolean isImage = FileTypeUtils.isImage(file.getPath());
                        boolean isDoc = FileTypeUtils.isDoc(file.getPath());

                        if (isAudio || isVideo || isImage || isDoc) {
                            AllFileEntity node = new AllFileEntity();
                            node.setName(file.getName());
                            node.setPath(file.getPath());
                            node.setSize(file.length());
                            node.setFileType(FileTypeUtils.getFileType(file.getPath()));
                            node.setMimeType(mimeType);
                            node.setDateModified(file.lastModified());
                            node.setSelect(false);
                            files.add(node);
                            nodes.add(node);

                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return files;
    }


    //获取文件夹大小
    public long getFolderSize(File file) {
        long size = 0;
        try {

            File[] fileList = file.listFiles();
            if (fileList != null && fileList.length > 0) {
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isDirectory()) {
                        size = size + getFolderSize(fileList[i]);
                    } else {
                        size = size + fileList[i].length();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return size;
    }

    /**
     * Hash of the lowercased path, computed once at class load; any comparison must hash a
     * lowercased path the same way.
     */
    public static final int CAMERA_DIR_HASH = "/storage/emulated/0/DCIM/Camera".toLowerCase().hashCode();

    /**
     * ALL, Doc and Apk share the general Files table and are told apart only by buildSelection; QQ
     * and WeChat have no case, so they get null, which queryCategory rejects.
     */
    private Uri getContentUri(FileCategory cat) {
        Uri contentUri = null;

        switch (cat) {
            case ALL:
            case Doc:
            case Apk:
                contentUri = MediaStore.Files.getContentUri("external");
                break;
            case ALBUM:
                contentUri = MediaStore.Images.Media.getContentUri("external");
                break;
            case Video:
                contentUri = MediaStore.Video.Media.getContentUri("external");
                break;
            case Music:
                contentUri = MediaStore.Audio.Media.getContentUri("external");
                break;
        }
        return contentUri;
    }

    /**
     * Replaces the stored numbers rather than adding to them, creating the entry the first time a
     * category is seen.
     */
    private void updateStats(FileCategory category, long count, long size) {
        CategoryStats stats = categoryStats.get(category);
        if (stats == null) {
            stats = new CategoryStats();
            categoryStats.put(category, stats);
        }
        stats.count = count;
        stats.size = size;
    }

    /**
     * Adds up the disk size of every configured path. For a path containing "ssssss" it also sizes
     * the sibling entries whose names are 5 to 16 digits. The listener is called once with the
     * total; if anything throws, the listener is never called. categoryStats is not updated here,
     * so the stats for this category stay at the zero set by refreshCategoryStats.
     */
    private void computeQqSize(FileCategory category, SizeListener sizeListener) {
        try {
            List<String> qqPaths = Constants.pathConfig.getQqPaths();
            long size = 0;
            for (int i = 0; i < qqPaths.size(); i++) {
                if (qqPaths.get(i).contains("ssssss")) {
                    String path = qqPaths.get(i);
                    List<String> fileCandidates = listFolderCandidates(false, path);
                    if (fileCandidates.size() > 0) {
                        for (String item : fileCandidates) {
                            File file = new File(item);
                            size = size + getFolderSize(file);
                        }

                    }
                }
                // Runs for every path, including those containing "ssssss"; a path that does not
                // exist contributes 0 through getFolderSize.
                File folder = new File(qqPaths.get(i));
                long fileSize = getFolderSize(folder);
                size = size + fileSize;
            }
            sizeListener.onSizeComputed(category, size);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as computeQqSize except the candidate siblings are entries whose names are exactly 32
     * characters long.
     */
    private void computeWeChatSize(FileCategory category, SizeListener sizeListener) {
        try {
            List<String> wechatPaths = Constants.pathConfig.getWeChatPaths();
            long size = 0;
            for (int i = 0; i < wechatPaths.size(); i++) {
                if (wechatPaths.get(i).contains("ssssss")) {
                    String path = wechatPaths.get(i);
                    List<String> fileCandidates = listFolderCandidates(true, path);
                    if (fileCandidates.size() > 0) {
                        for (String item : fileCandidates) {
                            File file = new File(item);
                            size = size + getFolderSize(file);
                        }

                    }
                }
                File folder = new File(wechatPaths.get(i));
                long fileSize = getFolderSize(folder);
                size = size + fileSize;
            }
            sizeListener.onSizeComputed(category, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the entries of the parent folder of path. With isHashFileName true, it keeps names
     * exactly 32 characters long. Otherwise it keeps names of 5 to 16 digits. For example, "12345"
     * and "9876543210" match, while "1234" and "12a45" do not. A missing parent returns an empty
     * list.
     */
    private List<String> listFolderCandidates(Boolean isHashFileName, String path) {
        List<String> candidates = new ArrayList<>();
        File file = new File(path);
        File parentFile = file.getParentFile();
        if (parentFile == null || !parentFile.exists()) {
            return candidates;
        }
        File[] siblings = file.getParentFile().listFiles();
        if (siblings == null)
            return candidates;
        // Boolean is unboxed here, so passing null throws NullPointerException.
        if (isHashFileName) {

            for (int i = 0; i < siblings.length; i++) {
                if (siblings[i].getName().length() == 32) {
                    candidates.add(siblings[i].getPath());
                }
            }
        } else {
            if (siblings != null) {
                // "[0-9]*" with matches() requires the whole name to be digits; the empty match it
                // also accepts is excluded by the length checks.
                Pattern p = Pattern.compile("[0-9]*"); // 正则表达式
                for (int i = 0; i < siblings.length; i++) {
                    if (!TextUtils.isEmpty(siblings[i].getName()) && siblings[i].getName().length() >= 5
                            && siblings[i].getName().length() <= 16 && p.matcher(siblings[i].getName()).matches()) {
                        candidates.add(siblings[i].getPath());
                    }
                }
            }
        }

        return candidates;
    }


    /**
     * Builds "(mime_type=='a') OR (mime_type=='b')" for types a and b: every term is followed by "
     * OR ", and cutting just after the last ")" removes the trailing one. An empty DOC_MIME_TYPES
     * gives an empty string, since lastIndexOf returns -1.
     */
    private String buildMimeSelection() {
        StringBuilder selection = new StringBuilder();
        for (String mime : FileUtils.DOC_MIME_TYPES) {
            selection.append("(" + "mime_type==" + "'" + mime + "'" + ")");
            selection.append(" OR ");
        }
        return selection.substring(0, selection.lastIndexOf(")") + 1);
    }

    /**
     * Music matches by path suffix (.mp3, .wav), Apk by .apk, and Doc by MIME type plus a
     * non-empty title. Every other category gets null, which means no filter, so the whole table
     * behind the URI is used.
     */
    private String buildSelection(FileCategory flag) {
        String select = null;
        switch (flag) {
            case Music:
                select = "(_data LIKE '%.mp3') or (_data LIKE '%.wav')";
                break;
            case Apk:
                select = "_data LIKE '%.apk'";
                break;
            case Doc:
                select = "(" + buildMimeSelection() + ") and (title != '')";
                break;
        }
        return select;
    }

    /**
     * name, size and type sort ascending and date sorts descending, so the newest files come
     * first; type sorts by MIME and then by title. Any other value leaves null, so the provider's
     * default order applies.
     */
    private String getSortOrder(FileSortHelper.SortMethod sort) {
        String sortOrder = null;
        switch (sort) {
            case name:
                sortOrder = FileColumns.TITLE + " asc";
                break;
            case size:
                sortOrder = FileColumns.SIZE + " asc";
                break;
            case date:
                sortOrder = FileColumns.DATE_MODIFIED + " desc";
                break;
            case type:
                sortOrder = FileColumns.MIME_TYPE + " asc, " + FileColumns.TITLE +
                        " asc";
                break;
        }
        return sortOrder;
    }

    /**
     * Unlike queryMediaStats, the selection is fixed and does not come from buildSelection,
     * context is not checked, and a null cursor reports -1 rather than 0.
     */
    private boolean queryVideoStats(FileCategory category, Uri uri, SizeListener sizeListener) {

        Cursor c = null;
        try {

            final String ID = FileColumns._ID;
            final String SIZE = FileColumns.SIZE;
            final String[] projection = new String[]
                    {"COUNT(" + ID + ")", "SUM(" + SIZE + ")"};
            ContentResolver resolver = context.getContentResolver();
            // Only rows whose _data contains "DCIM/Camera" or "0/Download" are counted, e.g.
            // "/storage/emulated/0/Download/x.mp4".
            c = resolver.query(uri, projection, "_data LIKE '%DCIM/Camera%' or _data LIKE '%0/Download%'", null, null);

            if (c == null) {
                Log.e(TAG, "fail to query uri:" + uri);
                sizeListener.onSizeComputed(category, -1);
                return false;
            }

            // The aggregate yields a single row; the stats are stored before the listener fires,
            // so the listener can already read getCategoryStats.
            if (c.moveToNext()) {

                long size = c.getLong(COLUMN_SIZE);
                this.updateStats(category, c.getLong(COLUMN_COUNT), size);
                Log.v(TAG, "Retrieved " + category.name() + " info >>> count:" +
                        c.getLong(COLUMN_COUNT) + " size:" + c.getLong(COLUMN_SIZE));
                c.close();
                sizeListener.onSizeComputed(category, size);
                return true;
            } else {
                sizeListener.onSizeComputed(category, -1);
                return false;
            }
        } catch (Exception e) {

            if (c != null) {
                c.close();
            }
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Counts rows and sums sizes under buildSelection's filter; for ALBUM that filter is null, so
     * the whole image table is counted. A null context or null cursor reports 0, an empty cursor
     * reports -1, and an exception reports nothing.
     */
    private boolean queryMediaStats(FileCategory category, Uri uri, SizeListener sizeListener) {
        Cursor c = null;
        try {
            if (context == null) {
                Log.e(TAG, " context == null");
                sizeListener.onSizeComputed(category, 0);
                return false;
            }

            final String ID = FileColumns._ID;
            final String SIZE = FileColumns.SIZE;
            final String[] projection = new String[]{"COUNT(" + ID + ")", "SUM(" + SIZE + ")"};

            ContentResolver resolver = context.getContentResolver();
            String selection = buildSelection(category);
            c = resolver.query(uri, projection, selection, null, null);

            if (c == null) {
                Log.e(TAG, "fail to query uri:" + uri);
                sizeListener.onSizeComputed(category, 0);
                return false;
            }

            if (c.moveToNext()) {

                long size = c.getLong(COLUMN_SIZE);
                this.updateStats(category, c.getLong(COLUMN_COUNT), size);
                Log.v(TAG, "Retrieved " + category.name() + " info >>> count:" +
                        c.getLong(COLUMN_COUNT) + " size:" + c.getLong(COLUMN_SIZE));
                c.close();
                sizeListener.onSizeComputed(category, size);
                return true;
            } else {

                sizeListener.onSizeComputed(category, -1);
                return false;
            }
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Zeroes every category, then measures Music, Video, ALBUM, Doc, Apk, QQ and WeChat in that
     * order, synchronously on the caller's thread, including the disk walks. The listener fires at
     * most once per category. ALL is never measured, and categories whose query fails keep their
     * zero stats.
     */
    public void refreshCategoryStats(SizeListener sizeListener) {
        for (FileCategory fc : ALL_CATEGORIES) {
            updateStats(fc, 0, 0);
        }
        Uri audioUri = MediaStore.Audio.Media.getContentUri("external");
        queryMediaStats(FileCategory.Music, audioUri, sizeListener);
        Uri videoUri = MediaStore.Video.Media.getContentUri("external");
        queryVideoStats(FileCategory.Video, videoUri, sizeListener);
        Uri imageUri = MediaStore.Images.Media.getContentUri("external");
        queryMediaStats(FileCategory.ALBUM, imageUri, sizeListener);
        Uri fileUri = MediaStore.Files.getContentUri("external");
        queryMediaStats(FileCategory.Doc, fileUri, sizeListener);
        queryMediaStats(FileCategory.Apk, fileUri, sizeListener);
        computeQqSize(FileCategory.QQ, sizeListener);
        computeWeChatSize(FileCategory.WeChat, sizeListener);

    }

    /**
     * Never returns null: an unknown category gets a fresh zeroed entry, which is also stored in
     * the map.
     */
    public CategoryStats getCategoryStats(FileCategory category) {
        if (categoryStats.containsKey(category)) {
            return categoryStats.get(category);
        }

        CategoryStats stats = new CategoryStats();
        categoryStats.put(category, stats);
        return stats;
    }

    public HashMap<FileCategory, CategoryStats> getAllCategoryStats() {
        return categoryStats;
    }

    public void setCategory(FileCategory cat) {
        category = cat;
    }

    public FileCategory getCategory() {
        return category;
    }

    /**
     * Unboxes the mapped value, which exists for every constant unless CATEGORY_NAME_RES has been
     * changed from outside.
     */
    public int getCategoryNameRes() {
        return CATEGORY_NAME_RES.get(category).intValue();
    }

/**
 * An empty query is replaced by the category's default selection, and a null query throws at
 * isEmpty. QQ, WeChat or a null context return null. The caller owns the returned cursor and must
 * close it; a null projection returns all columns.
 */
public Cursor queryCategory(FileCategory category, FileSortHelper.SortMethod sort, String query) {
    Uri uri = getContentUri(category);
    if(query.isEmpty()){
        query = buildSelection(category);
    }
    String sortOrder = getSortOrder(sort);

    if (context == null || uri == null) {
        Log.e(TAG, "invalid uri, category:" + category.name());
        return null;
    }

    ContentResolver resolver = context.getContentResolver();
    return resolver.query(uri, null, query, null, sortOrder);
}


/**
 * Clears nodes, then handles each path in turn. A path containing "ssssss" expands to its
 * 32-character siblings and recurses with a null listener, so progress is reported only by the top
 * call, and each nested call clears nodes again. A directory contributes its walked contents, and
 * a single file contributes itself if it is media or a document. Single files go into the result
 * but not into nodes. The listener gets the full list with 100 once, after the loop; if something
 * throws, it is skipped and the partial list is returned.
 */
public List<BaseNode> collectPathNodes(List<String> allPath, NodeProgressListener progressListener) {
    nodes.clear();

    List<BaseNode> paths = new ArrayList<>();
    try {
        for (String path : allPath) {

            if (path.contains("ssssss")) {
                List<String> fileCandidates = listFolderCandidates(true, path);
                if (fileCandidates.size() > 0) {
                    paths.addAll(collectPathNodes(fileCandidates, null));
                }
                continue;

            }

            // 目录：递归收集其下的文件
            File file = new File(path);
            // A directory contributes its filtered contents, not an entry for itself.
            if (file.isDirectory()) {
                paths.addAll(collectMediaFiles(file));
                continue;
            }

            // A missing file still passes if its path is classified as media; length() and
            // lastModified() then give 0.
            String mimeType = MimeTypeUtils.getMimeType(file.getPath());
            if (mimeType == null)
                mimeType = "*/*";
            boolean isAudio = FileTypeUtils.isAudio(file.getPath());
            boolean isVideo = FileTypeUtils.isVideo(file.getPath());
            boolean isImage = FileTypeUtils.isImage(file.getPath());
            boolean isDoc = FileTypeUtils.isDoc(file.getPath());

            if (!isAudio && !isVideo && !isImage && !isDoc)
                continue;

            AllFileEntity node = new AllFileEntity();
            node.setName(file.getName());
            node.setPath(file.getPath());
            node.setSize(file.length());
            node.setFileType(FileTypeUtils.getFileType(file.getPath()));
            node.setMimeType(mimeType);
            node.setDateModified(file.lastModified());
            node.setSelect(false);
            paths.add(node);
        }
        if (progressListener != null)
            progressListener.onProgress(paths, 100);

    } catch (Exception e) {
        e.printStackTrace();
    }
    return paths;
}

/**
 * Differs from collectPathNodes in three ways: paths containing "ssssss" expand to 5 to 16 digit
 * siblings, directories are walked by collectFiles, and single files without a parent are dropped.
 */
public List<BaseNode> collectPathNodesStrict(List<String> allPath, NodeProgressListener progressListener) {
    nodes.clear();

    List<BaseNode> paths = new ArrayList<>();
    try {
        for (String path : allPath) {

            if (path.contains("ssssss")) {
                List<String> fileCandidates = listFolderCandidates(false, path);
                if (fileCandidates.size() > 0) {
                    paths.addAll(collectPathNodesStrict(fileCandidates, null));
                }
                continue;

            }

            File file = new File(path);
            if (file.isDirectory()) {
                paths.addAll(collectFiles(file));
                continue;
            }

            String mimeType = MimeTypeUtils.getMimeType(file.getPath());
            if (mimeType == null)
                mimeType = "*/*";
            // A bare relative name such as "song.mp3" has no parent and is skipped, while
            // "/song.mp3" has parent "/" and is kept.
            if (file.getParent() == null)
                continue;
            boolean isAudio = FileTypeUtils.isAudio(file.getPath());
            boolean isVideo = FileTypeUtils.isVideo(file.getPath());
            boolean isImage = FileTypeUtils.isImage(file.getPath());
            boolean isDoc = FileTypeUtils.isDoc(file.getPath());

            if (!isAudio && !isVideo && !isImage && !isDoc)
                continue;

            AllFileEntity node = new AllFileEntity();
            node.setName(file.getName());
            node.setPath(file.getPath());
            node.setSize(file.length());
            node.setFileType(FileTypeUtils.getFileType(file.getPath()));
            node.setMimeType(mimeType);
            node.setDateModified(file.lastModified());
            node.setSelect(false);
            paths.add(node);
        }
        if (progressListener != null)
            progressListener.onProgress(paths, 100);
    } catch (Exception e) {
        e.printStackTrace();
    }
    return paths;
}

/**
 * Queries the Files table with the caller's selection, smallest first, skipping rows with an empty
 * title. An empty list comes back on a null cursor or an exception. Unlike the other list methods,
 * this one also sets the MediaStore _id on each item.
 */
public List<AllFileEntity> getAllFiles(String query) {
    List<AllFileEntity> allFiles = new ArrayList<>();

    Cursor cursor = null;
    try {
        Uri uri = getContentUri(FileCategory.ALL);
        String sortOrder = getSortOrder(FileSortHelper.SortMethod.size);
        ContentResolver resolver = context.getContentResolver();
        cursor = resolver.query(uri, null, query, null, sortOrder);

        if (uri == null) {
            Log.e(TAG, "invalid uri, category");
            return null;
        }
        if(cursor == null){
            return allFiles;
        }
        while (cursor.moveToNext()){
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(FileColumns._ID));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(FileColumns.TITLE));
            if (name == null || name.isEmpty())
                continue;
            String path = cursor.getString(cursor.getColumnIndexOrThrow(FileColumns.DATA));

            // 文件时间
            long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(FileColumns.DATE_MODIFIED));
            // 文件大小
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(FileColumns.SIZE));

            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(path));
            if (mime == null)
                mime = "*/*";
            AllFileEntity item = new AllFileEntity();
            item.setId(id);
            item.setPath(path);
            item.setName(name);
            item.setSize(size);
            item.setDateModified(dateModified);
            item.setMimeType(mime);
            allFiles.add(item);
        }
        cursor.close();
    } catch (Exception e) {
        if (cursor != null) {
            cursor.close();
        }
        e.printStackTrace();
    }

    return allFiles;
}

/**
 * Images, newest first, through queryCategory; an empty query means no filter. A null query throws
 * inside the try and yields an empty list. Rows are kept even with an empty title, and count is
 * set to 0.
 */
public List<AllFileEntity> getAlbumFiles(String query) {
    List<AllFileEntity> allFiles = new ArrayList<>();
    Cursor cursor = null;
    try {
        cursor = queryCategory(FileCategory.ALBUM, FileSortHelper.SortMethod.date, query);
        if(cursor == null){
            return allFiles;
        }

        while (cursor.moveToNext()){
            String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(FileColumns.BUCKET_ID));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(FileColumns.TITLE));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(FileColumns.DATA));

            // 文件大小
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(FileColumns.SIZE));

            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(path));
            if (mime == null)
                mime = "*/*";
            // 文件时间
            long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(FileColumns.DATE_MODIFIED));
            AllFileEntity item = new AllFileEntity();
            item.setName(name);
            item.setPath(path);
            item.setSize(size);
            item.setMimeType(mime);
            item.setDateModified(dateModified);
            item.setBucketId(bucketId);
            item.setCount(0);
            item.setSelect(false);

            allFiles.add(item);
        }
        cursor.close();
    } catch (Exception e) {
        if (cursor != null) {
            cursor.close();
        }
        e.printStackTrace();
    }

    return allFiles;
}

/**
 * Videos, smallest first, with duration; rows with an empty title are skipped, and a null query
 * means no filter.
 */
public List<AllFileEntity> getVideos(String query) {
    List<AllFileEntity> videos = new ArrayList<>();
    Cursor cursor = null;
    try {
        Uri uri = getContentUri(FileCategory.Video);
        ContentResolver resolver = context.getContentResolver();
        String sortOrder = getSortOrder(FileSortHelper.SortMethod.size);
        cursor = resolver.query(uri, null, query, null, sortOrder);
        if (cursor == null) {
            return videos;
        }

        while (cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndexOrThrow(FileColumns.TITLE));
            if (title == null || title.isEmpty())
                continue;


            String path = cursor.getString(cursor.getColumnIndexOrThrow(FileColumns.DATA));
            // 文件时长
            long longTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
            // 文件时间
            long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(FileColumns.DATE_MODIFIED));
            // 文件大小
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(FileColumns.SIZE));

            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(path));
            if (mime == null)
                mime = "*/*";

            AllFileEntity item = new AllFileEntity();
            item.setPath(path);
            item.setName(title);
            item.setSize(size);
            item.setDateModified(dateModified);
            item.setLongTime(longTime);
            item.setMimeType(mime);
            videos.add(item);
        }
        cursor.close();
    } catch (Exception e) {
        if (cursor != null) {
            cursor.close();
        }
        e.printStackTrace();
    }

    return videos;
}

/**
 * Works in two passes. The first reads bucket_id for every image, newest first. For each distinct
 * bucket, a second aggregate query restricted to that bucket gives its image count and total size.
 * Duplicate buckets are found with List.contains, a linear check per row.
 */
public List<AllFileEntity> getAlbums(String query) {
    List<AllFileEntity> allAlbums = new ArrayList<>();
    List<String> albumIds = new ArrayList<>();

    Cursor bucketCursor = null;
    Cursor cursor = null;

    try {
        Uri uri = getContentUri(FileCategory.ALBUM);
        String sortOrder = getSortOrder(FileSortHelper.SortMethod.date);

        if (uri == null) {
            Log.e(TAG, "invalid uri, category");
            return allAlbums;
        }

        bucketCursor = context.getContentResolver().query(uri, new String[]{"bucket_id"}, null, null, sortOrder);

        if (bucketCursor == null) return allAlbums;

        while (bucketCursor.moveToNext()) {
            String bucketId = bucketCursor.getString(bucketCursor.getColumnIndexOrThrow(FileColumns.BUCKET_ID));
            if (albumIds.contains(bucketId)) continue;

            albumIds.add(bucketId);
            String[] projection = new String[]{
                    "COUNT(" + FileColumns._ID + ")", "SUM(" + FileColumns.SIZE + ")", FileColumns.DATA, FileColumns.DATE_MODIFIED,
                    FileColumns.BUCKET_DISPLAY_NAME, FileColumns.BUCKET_ID
            };
            // This string starts with a closing parenthesis and ends without one, so it balances
            // only inside an outer pair: query "_size > 0" and bucket 123 give "_size > 0 ) and
            // (bucket_id == 123".
            String selection = query + " ) and (bucket_id" + " == " + bucketId;
            // The previous bucket's cursor is closed before the next query; the finally block
            // closes the last one.
            if (cursor != null) cursor.close();
            // Path, date and name are plain columns next to COUNT and SUM, so they come from a
            // single row of the bucket; the path stands for the album, but it is not necessarily
            // the newest image.
            cursor = context.getContentResolver().query(uri, projection, selection, null, sortOrder);

            if (cursor == null) {
                continue;
            }
            while (cursor.moveToNext()) {
                bucketId = cursor.getString(cursor.getColumnIndexOrThrow(FileColumns.BUCKET_ID));
                String bucketName = cursor.getString(cursor.getColumnIndexOrThrow(FileColumns.BUCKET_DISPLAY_NAME));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(FileColumns.DATA));
                // 文件时间
                long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(FileColumns.DATE_MODIFIED));

                long count = cursor.getLong(COLUMN_COUNT);
                // 文件大小

                long size = cursor.getLong(COLUMN_SIZE);
                // A row without a path is skipped, which leaves that bucket out of the result.
                if (path == null || path.isEmpty()) {
                    continue;
                }
                // 统计为0时，按所在目录中的图片文件重新计算大小
                if (size == 0) {
                    File imageFile = new File(path);
                    if (imageFile.exists()) {
                        File bucketFolder = imageFile.getParentFile();
                        if (bucketFolder != null && bucketFolder.exists() && bucketFolder.isDirectory()) {
                            File[] bucketFolderFiles = bucketFolder.listFiles();
                            if (bucketFolderFiles != null && bucketFolderFiles.length > 0) {
                                long imageSize = 0;
                                for (int i = 0; i < bucketFolderFiles.length; i++) {
                                    String fileMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                            MimeTypeMap.getFileExtensionFromUrl(bucketFolderFiles[i].getPath()));
                                    if(fileMimeType == null){
                                        continue;
                                    }
                                    if(fileMimeType.startsWith("image/")){
                                        imageSize += bucketFolderFiles[i].length();
                                    }
                                }
                                size = imageSize;

                            }
                        }
                    }
                }

                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        MimeTypeMap.getFileExtensionFromUrl(path));
                if (mime == null) {
                    mime = "*/*";
                }

                AllFileEntity album = new AllFileEntity();
                album.setName(bucketName);
                album.setPath(path);
                album.setSize(size);
                album.setMimeType(mime);
                album.setDateModified(dateModified);
                album.setBucketId(bucketId);
                album.setCount(count);
                album.setSelect(false);
                allAlbums.add(album);
            }

        }
    } catch (Exception e) {
        // On an exception the albums collected so far are returned, and finally still closes both
        // cursors.
        e.printStackTrace();
    } finally {
        if (bucketCursor != null) bucketCursor.close();
        if (cursor != null) cursor.close();
    }
    return allAlbums;
}

/**
 * Groups images, newest first, into one node per year-month. LinkedHashMap keeps first-seen order,
 * so months come out newest first. Each image also gets its file length when the stored size is 0.
 */
public List<BaseNode> getAlbumsGroupedByDate(String query) {
    List<BaseNode> albums = new ArrayList<>();
    Map<String, AllFileEntity> monthGroups = new LinkedHashMap<>();
    Cursor cursor = null;
    try {
        cursor = queryCategory(FileCategory.ALBUM, FileSortHelper.SortMethod.date, query);
        if (cursor == null) {
            return albums;
        }
        while (cursor.moveToNext()) {
            String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(FileColumns.BUCKET_ID));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(FileColumns.TITLE));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(FileColumns.DATA));


            // 文件大小
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(FileColumns.SIZE));
            if (size == 0) {
                File file = new File(path);
                if (file.exists()) {
                    size = file.length();
                }
            }
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(path));
            if (mime == null)
                mime = "*/*";
            // 文件时间
            long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(FileColumns.DATE_MODIFIED));

            // DATE_MODIFIED is in seconds and DateUtil receives milliseconds, e.g. 1700000000
            // becomes 1700000000000.
            String yearMonth = DateUtil.formatYearMonth(dateModified * 1000);
            AllFileEntity item = new AllFileEntity();
            item.setName(name);
            item.setPath(path);
            item.setSize(size);
            item.setMimeType(mime);
            item.setDateModified(dateModified);
            item.setBucketId(bucketId);
            item.setCount(0);
            item.setSelect(false);

            AllFileEntity monthNode;

            if (monthGroups.containsKey(yearMonth)) {
                monthNode = monthGroups.get(yearMonth);
                monthNode.addItem(item);
            } else {
                monthNode = new AllFileEntity();
                monthNode.setSelect(false);
                monthNode.setExpanded(true);
                monthNode.setName(yearMonth);
                monthNode.addItem(item);

            }
            // Re-putting an existing key keeps its original position in the LinkedHashMap, so the
            // month order is not disturbed.
            monthGroups.put(yearMonth, monthNode);

        }
        Set<String> months = monthGroups.keySet();
        for (String key : months) {
            AllFileEntity node = monthGroups.get(key);
            // Each month node is created with one item, so in practice every group passes this
            // check.
            if (node != null && node.getList() != null && node.getList().size() > 0) {
                albums.add(node);
            }
        }
        cursor.close();
    } catch (Exception e) {
        if (cursor != null) {
            cursor.close();
        }
        e.printStackTrace();
    }

    return albums;
}

/**
 * Deletes Files-table rows whose _data equals path, passed as a bound argument; the row count is
 * discarded.
 */
public void deleteFile(String path) {
    ContentResolver resolver = context.getContentResolver();
    String where = MediaStore.Files.FileColumns.DATA + " == ?";
    Uri uri = MediaStore.Files.getContentUri("external");
    resolver.delete(uri, where, new String[]{String.valueOf(path)});

}

/**
 * Returns the number of rows removed; id is written into the where clause as a quoted literal.
 */
public int deleteById(int id) {
    ContentResolver resolver = context.getContentResolver();

    Uri uri = getContentUri(FileCategory.ALL);
    String where = FileColumns._ID + " == '" + id + "'";

    return resolver.delete(uri, where, null);
}

/**
 * Same match as deleteFile, but returns the deleted row count.
 */
public int deleteByPath(String path) {
    ContentResolver resolver = context.getContentResolver();
    Uri uri = getContentUri(FileCategory.ALL);
    String where = MediaStore.Files.FileColumns.DATA + " == ?";

    return resolver.delete(uri, where, new String[]{String.valueOf(path)});
}

/**
 * Only rows in the external images table are matched.
 */
public void deleteImage(String path) {

    ContentResolver resolver = context.getContentResolver();
    String where = MediaStore.Files.FileColumns.DATA + " == ?";

    resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{String.valueOf(path)});

}

/**
 * Reads the six largest files in the Files table by _size, descending; buildSelection(ALL) is
 * null, so no filter applies. After each row the listener receives the same growing list and
 * counter*100/6. A null context returns without calling the listener. Only SecurityException and
 * IllegalArgumentException are caught, and in that case the listener gets the partial list with 0.
 */
public void loadLargestFiles(FileListListener listener) throws IllegalArgumentException, SecurityException {
    ArrayList<AllFileEntity> allFiles = new ArrayList<>();
    FileCategory category = FileCategory.ALL;

    Uri uri = getContentUri(category);
    long size = 0;
    // 只取最大的前 6 个文件
    int maxFiles = 6;
    String query = buildSelection(category);

    if (context == null || uri == null) {
        Log.e(TAG, "invalid uri, category: ALL");
        return;
    }

    ContentResolver resolver = context.getContentResolver();
    final String[] file_cols = new String[]{
            FileColumns.TITLE,
            FileColumns.DATA,
            FileColumns.MIME_TYPE,
            FileColumns.SIZE,
            FileColumns.DATE_MODIFIED,
            FileColumns.BUCKET_ID
    };

    Cursor cursor = null;
    try {
        cursor = resolver.query(uri, file_cols, query,null, "_size desc");
        if (cursor == null){
            // With no cursor, the listener still fires once, with an empty list and 0.
            listener.onFilesLoaded(FileCategory.ALL, allFiles,0);
            return ;
        }
        int counter = 0;
        // moveToNext runs before the counter check, so the cursor advances one extra row after the
        // sixth, but that row is not read.
        while (cursor.moveToNext() && counter < maxFiles) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow(FileColumns.TITLE));

            String path = cursor.getString(cursor.getColumnIndexOrThrow(FileColumns.DATA));
            // 文件大小
            size = cursor.getLong(cursor.getColumnIndexOrThrow(FileColumns.SIZE));

            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(path));
            if (mime == null)
                mime = "*/*";
            // 文件时间
            long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(FileColumns.DATE_MODIFIED));

            String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(FileColumns.BUCKET_ID));
            AllFileEntity item = new AllFileEntity();

            item.setName(name);
            item.setPath(path);
            item.setSize(size);
            item.setMimeType(mime);
            item.setDateModified(dateModified);
            item.setBucketId(bucketId);
            item.setCount(0);
            item.setSelect(false);

            allFiles.add(item);
            counter++;
            // Integer division gives 16, 33, 50, 66, 83, 100; with fewer than six rows, 100 is
            // never reported.
            listener.onFilesLoaded(FileCategory.ALL, allFiles,(counter * 100)/maxFiles);

        }
        cursor.close();

    } catch (SecurityException | IllegalArgumentException e) {
        if(cursor != null){
            cursor.close();
        }
        listener.onFilesLoaded(FileCategory.ALL, allFiles,0);
        e.printStackTrace();
    }
}
}
