package utils.file;

public class FileSortHelper {
    /**
     * FileCategoryHelper turns each method into a MediaStore sort order.
     */
    public enum SortMethod {
        /**
         * The names are lowercase, and valueOf needs these exact spellings.
         */
        name, size, date, type
    }
}
