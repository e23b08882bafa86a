/*
 * FileSource for a URL. resolvePath sets the local file from the cache path; when that file is not
 * yet present, it asks the cache to add it, which triggers a download through refresh.
 */
package co.dalrizo.util.file;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.dalrizo.util.http.HttpDownloader;

import java.io.File;

public class RemoteFile extends FileSource {
    public final String url;
    private String cachedPath;

    public RemoteFile(@NonNull String url) {
        this.url = url;
    }

    private boolean isBlank(String s) {
        return s == null || s.length() == 0;
    }

    @Nullable
    public String resolvePath(@NonNull CreativeCache cache) {
        //Initialize when needed
        if (cachedPath == null) {
            String fileName = cache.getCachePath(url);
            if(!isBlank(fileName)) {
                file = new File(fileName);
                if (!isFilePresent()) {
                    cache.addFile(this);
                }
                // Stored whether or not the file ended up present, so later calls return it
                // without trying again. A null cache path is not stored, so that case is retried
                // on the next call.
                cachedPath = file.getAbsolutePath();
            }
        }
        return cachedPath;
    }

    @Override
    @Nullable
    protected File resolveFile() {
        try {
            // Any exception from the download gives null.
            return new HttpDownloader(url, file).download();
        } catch (Exception e) {
            return null;
        }
    }
}
