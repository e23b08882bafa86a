/*
 * Downloads one URL with a GET into one file, creating the file's parent folders, and provides the
 * buffered stream copy that BaseHttpRequest and ImageBuffer also use. A download succeeds only on
 * status 200. Any IOException deletes the target file and is rethrown, and an opened connection is
 * disconnected in every case.
 */
package co.dalrizo.util.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs one URL into one file.
 */
public class HttpDownloader {

    private final String url;
    private final File file;

    public HttpDownloader(String url, File file) {
        this.url = url;
        this.file = file;
    }

    /**
     * A failed download leaves no file behind.
     */
    public File download() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Only 200 is accepted, so a 204 or 206 also fails here.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            File dir = file.getParentFile();
            if (dir != null) {
                // The result of mkdirs is not checked: if the folder cannot be made, the
                // FileOutputStream below throws and the catch removes the file.
                dir.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                copy(in, out);
            } finally {
                out.close();
                in.close();
            }
            return file;
        } catch (IOException e) {
            file.delete();
            throw e;
        } finally {
            conn.disconnect();
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] chunk = new byte[8192];
        int n;
        // read returns -1 only at end of stream, and n can be smaller than the 8192-byte chunk, so
        // only the first n bytes are written.
        while ((n = in.read(chunk)) != -1) {
            out.write(chunk, 0, n);
        }
    }
}
