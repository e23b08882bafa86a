/*
 * Reads a configuration string from a file on external storage, taking the directory, file name
 * and an on/off switch from AppMetaData. readConfig returns null when the switch is off and
 * otherwise passes the built path to readFile.
 */
package co.dalrizo.util.file;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;

import co.dalrizo.util.exception.ServiceInterruptedException;
import co.dalrizo.util.persistence.AppMetaData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ExternalConfigReader {
    private final String baseDir;
    private final String fileName;
    public final boolean enabled;

    public ExternalConfigReader(Context context)
            throws ServiceInterruptedException
    {
        AppMetaData appData = new AppMetaData(context);
        // Null metadata values fall back to defaults. The switch is on unless useExternalStorage
        // is exactly "0", so a null value leaves it on.
        baseDir = appData.idDir != null ?
                appData.idDir : "/";

        fileName = appData.idFile != null ?
                appData.idFile : "__FOX_XUNIQ__";

        enabled = !"0".equals(appData.useExternalStorage);
    }

    /**
     * Returns the file's lines joined with no separators, so "a\nb" comes back as "ab"; a missing
     * or empty file gives null. The reader is closed in finally even when reading throws.
     */
    private String readFile(@NonNull String path) throws IOException {
        BufferedReader reader = null;
        String ret = null;

        try {
            File cFile = new File(path);
            if (cFile.exists()) {
                FileInputStream fis = new FileInputStream (cFile);
                InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
                reader = new BufferedReader(isr);

                String ln;
                StringBuffer sb = new StringBuffer();
                while ((ln = reader.readLine()) != null) {
                    sb.append(ln);
                }
                if (sb.length() != 0) {
                    ret = sb.toString();
                }
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        return ret;
    }

    /**
     * baseDir is appended directly after the storage root, then fileName, with no separator added,
     * so baseDir carries its own slashes, as the default "/" does.
     */
    public String readConfig() throws IOException {
        return this.enabled ? readFile(
                Environment.getExternalStorageDirectory()
                    .getPath() + baseDir + fileName) : null;
    }
}
