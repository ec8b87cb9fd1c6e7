/*
 * Plain holder for one file's listing attributes; every field is public and starts at its default.
 */
package data;

public class FileInfo {
    public boolean IsDir;
    public int Count;
    public String fileName;
    public String filePath;
    public long ModifiedDate;
    public boolean Selected;
    public boolean isHidden;
    public boolean canRead;
    public boolean canWrite;

    public long dbId;

    public long fileSize;

}
