/*
 * Base for a file that may need fetching: refresh runs resolveFile and then reports presence from
 * the file field, not from resolveFile's return value.
 */
package co.dalrizo.util.file;

import java.io.File;

abstract public class FileSource {
    protected File file;
    protected abstract File resolveFile();
    public boolean isFilePresent() {
        return file != null && file.exists() && file.isFile();
    }

    public boolean refresh() {
        resolveFile();
        return isFilePresent();
    }
}
