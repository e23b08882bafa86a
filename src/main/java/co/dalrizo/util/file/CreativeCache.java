/*
 * Keeps a cache directory for downloaded creatives and a set of its files ordered by last-modified
 * time. Only when external storage is mounted does the constructor create the directory or load
 * the files already in it whose names start with the cache prefix; otherwise both the directory
 * and the set are null. getCachePath maps a key to a file path by hashing it. addFile adds a
 * FileSource's file to the set once its refresh reports the file present.
 */
package co.dalrizo.util.file;

import android.content.Context;
import android.support.annotation.NonNull;

import co.dalrizo.util.security.CryptoUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

public class CreativeCache {
    private final String filePrefix = "__dahlia_cache_";
    private final String cacheDir;
    private final int revision = 0;

    private final SortedSet entries;
    private final int maxSize;

    public CreativeCache(Context context, int limitInMb) {
        maxSize = limitInMb;

        if (StorageState.isExternalStorageMounted()) {
            cacheDir = context.getFilesDir() + "/cache_creative";

            // Oldest first. Files with equal times fall back to path order, so two distinct files
            // never compare equal and neither is dropped from the set.
            entries = new TreeSet(new Comparator() {
                public int compareModified(File leftFile, File rightFile) {
                    long diff = leftFile.lastModified() - rightFile.lastModified();
                    return  diff > 0 ? 1 :
                            diff == 0 ? leftFile.compareTo(rightFile) : -1;
                }

                public int compare(Object o1, Object o2) {
                    return compareModified((File)o1, (File)o2);
                }
            });

            File cacheDirFile = new File(cacheDir);
            if (cacheDirFile.exists() && cacheDirFile.isDirectory()) {
                File[] prevFiles = cacheDirFile.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.startsWith(filePrefix);
                    }
                });

                for(File f : prevFiles) {
                    entries.add(f);
                }
            }
            else {
                cacheDirFile.mkdirs();
            }
        }
        else {
            cacheDir = null;
            entries = null;
        }
    }

    /**
     * If the hash algorithm is unavailable, the key is used unhashed.
     */
    private String hashKey(@NonNull String keyValue) {
        try {
            keyValue = CryptoUtils.hash(
                    keyValue
            );
        }
        catch (NoSuchAlgorithmException ignore) {

        }
        return keyValue;
    }

    public String getCachePath(@NonNull String keyValue) {
        // Returns null when storage was unmounted at construction. The file name begins with the
        // filePrefix text, so the constructor's filter picks these files up on the next run.
        return cacheDir != null ? cacheDir + "/__dahlia_cache__" + hashKey(keyValue)
                                : null;
    }

    public void addFile(FileSource fileSource) {
        if (fileSource != null) {
            if(fileSource.refresh())
                entries.add(fileSource.file);
        }
    }
}
