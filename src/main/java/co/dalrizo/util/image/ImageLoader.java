/*
 * Loads one image source on a background task and reports the result to a listener. LoadTask first
 * tries the file that the source resolves to in the creative cache, and falls back to opening the
 * source as a URL over HttpURLConnection. A non-null bitmap and the resolved path go to onLoaded
 * or onLoadedFromCache, depending on whether the buffer read came back empty. A null bitmap goes
 * to onFailure. The listener is read when the task delivers its result, not when load is called,
 * so it must be set before delivery.
 */
package co.dalrizo.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;

import co.dalrizo.util.async.BackgroundTask;
import co.dalrizo.util.file.CreativeCache;
import co.dalrizo.util.file.RemoteFile;
import co.dalrizo.util.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class ImageLoader {


    /**
     * Read only at delivery time; when it is null, the result is dropped without notice.
     */
    private LoadListener listener;

    private String source;

    private Context context;

    /**
     * Default timeout for load, in seconds.
     */
    private final int timeoutSeconds = 5;

    public interface LoadListener {

        void onLoaded(String path, Bitmap bitmap);
        void onLoadedFromCache(String path, Bitmap bitmap) ;
        void onFailure();
    }


    public ImageLoader(Context context, String source) {

        this.context = context;

        this.source = source;
    }

    /**
     * File -> Bitmap decode
     * 파일 -> bitmap 변환
     * @param caches
     * @param file_url
     * @return Bitmap
     */
    public static Bitmap decodeFile(CreativeCache caches, String file_url) {

        // Resolves the URL to a cache path and decodes only that local file, with no network
        // fallback. A null path becomes an empty file name, whose open throws
        // FileNotFoundException; that is logged, and the method returns null.
        InputStream inputStream = null;

        Bitmap bmp = null  ;

        try {

            RemoteFile remote = new RemoteFile(file_url);

            String resolved_path   = remote.resolvePath(caches);

            File f = new File(resolved_path == null ? "" : resolved_path);

            inputStream = new FileInputStream(f);

            bmp =  BitmapFactory.decodeStream(inputStream);
        }

        catch(FileNotFoundException fENF) {
            Logger.logDebug(fENF.getMessage());

        }

        finally {

            // Closing is skipped when the open itself failed.
            if(inputStream != null) {

                try {
                    inputStream.close();
                }
                catch(IOException ioe) {
                    Logger.logDebug(ioe.getMessage());
                }
            }
        }

        return bmp;
    }

    private final String gifExtension = "gif";

    private final String jpgExtension = "jpg";

    private final String pngExtension = "png";

    /**
     * Runs decodeBitmap off the UI thread and deliverBitmap when the work completes. fromCache and
     * resolvedPath are set during the background work and read afterwards, so each instance serves
     * exactly one load.
     */
    class LoadTask extends BackgroundTask  {

        String resolvedPath = null;
        public LoadTask(int timeout, TimeUnit unit) {
            super(timeout, unit);
        }

        boolean fromCache = false;

        private ImageBuffer imageBuffer = new ImageBuffer();

        /**
         * Prefers the cached file when it exists and otherwise opens the URL. Any exception leaves
         * the stream null. Also records resolvedPath as a side effect, and that path is what the
         * listener later receives.
         */
        private InputStream openStream(String fileUrl) {
            RemoteFile remote = new RemoteFile(fileUrl);

            resolvedPath   = remote.resolvePath(new CreativeCache(context, 0));

            InputStream stream = null;

            try
            {
                // Without a cache path, as when storage is not mounted, the image comes from the
                // network.
                File file = new File(resolvedPath == null ? "" : resolvedPath);

                if(file.exists()) {
                    stream = new FileInputStream(file);
                }
                else {

                    stream =  ImageLoader.this.openStream(fileUrl);
                }

            }
            catch (Exception e) {
            }
            return stream;
        }

        protected Bitmap decodeBitmap(String... params) {

            String fileUrl = params[0];

            InputStream stream = openStream(fileUrl);

            int length = 0;

            Bitmap result = null;
            try {
                length = imageBuffer.read(stream);
                // A read length of zero marks the cache case, so the bitmap held by the buffer is
                // used directly.
                fromCache = (length == 0);

                if(fromCache) {
                    result = imageBuffer.getBitmap();
                }
                else {

                    // The first stream has already been passed to the buffer, so it is closed and
                    // a fresh one opened for BitmapFactory. When no cached file exists, this
                    // repeats the network request.
                    stream.close();
                    stream = openStream(fileUrl);
                    result  = BitmapFactory.decodeStream(stream);
                }

            } catch (Exception e) {
            }
            finally {
                // Runs on every path. Exceptions above are swallowed and leave result null, which
                // deliverBitmap turns into onFailure.
                try { if (stream != null) stream.close(); } catch (IOException e) {}
            }
            return result;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // loadWithTimeout always passes a String array, so this cast holds.
            return decodeBitmap((String[]) params);
        }


        /**
         * With no listener set, nothing is reported, whether the load succeeded or failed.
         */
        protected void deliverBitmap(@Nullable Bitmap bitmap) {


            if(bitmap == null) {

                if(listener != null) {
                    listener.onFailure();
                }
            }
            else {
                if(fromCache) {
                    if(listener != null) {
                        listener.onLoadedFromCache(resolvedPath, bitmap);
                    }
                }
                else {
                    if(listener != null) {
                        listener.onLoaded(resolvedPath, bitmap);
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(@Nullable Object result) {
            deliverBitmap((Bitmap) result);
        }
    }


    // InputStream
    private InputStream openStream(String url)
    {
        // Opens the URL with default connection settings and returns null instead of throwing on
        // IOException.
        HttpURLConnection conn;
        try
        {
            conn = (HttpURLConnection) new URL(url).openConnection();
            return conn.getInputStream();
        }
        catch (IOException e)
        {
            return null;
        }
    }


    /**
     * default timeout  - 5sec
     */
    public void load() {
        this.loadWithTimeout(timeoutSeconds);

    }

    public void loadWithTimeout(int timeoutSeconds) {

        // Each call starts a new task for the single source, handing the timeout and unit to
        // BackgroundTask.
        new LoadTask(timeoutSeconds, TimeUnit.SECONDS).execute(new String[]{source});

    }


    /**
     * set load listener
     * 리스너설정
     * @param listener
     */
    public void setListener(LoadListener listener) {
        this.listener = listener;
    }


}
