/*
 * Tests RemoteFile.resolvePath with CreativeCache: a creative URL is downloaded from the test
 * server into the app's files directory under a hashed name, resolves to that same path later
 * without the network, and is decoded from the cache by ImageLoader.
 */
package co.dalrizo.util.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import co.dalrizo.dahlia.AdTestSupport;
import co.dalrizo.util.image.ImageLoader;
import co.dalrizo.util.security.CryptoUtils;

@RunWith(RobolectricTestRunner.class)
public class CreativeCacheTest extends AdTestSupport {

    @Test
    public void remoteFileIsDownloadedOnceIntoTheCache() throws Exception {
        CreativeCache cache = new CreativeCache(app, 0);
        String url = server.url() + "/creative/banner.png";
        String path = new RemoteFile(url).resolvePath(cache);
        // The path is filesDir/cache_creative/__dahlia_cache__ followed by CryptoUtils.hash of the
        // whole URL.
        assertEquals(app.getFilesDir() + "/cache_creative/__dahlia_cache__" + CryptoUtils.hash(url), path);
        File file = new File(path);
        assertTrue(file.isFile());

        // With the server stopped, a new cache still resolves the same path and the image decodes
        // at 320 by 50, so both reads come from the stored file.
        server.stop();
        assertEquals(path, new RemoteFile(url).resolvePath(new CreativeCache(app, 0)));
        Bitmap bitmap = ImageLoader.decodeFile(cache, url);
        assertEquals(320, bitmap.getWidth());
        assertEquals(50, bitmap.getHeight());
    }

    @Test
    public void failedDownloadLeavesNoFileAndUnmountedStorageNoCache() throws Exception {
        // A failed download still returns a path but leaves no file at it; with external storage
        // removed, resolvePath returns null instead.
        String path = new RemoteFile(server.url() + "/creative/missing.png").resolvePath(new CreativeCache(app, 0));
        assertFalse(new File(path).exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(new RemoteFile(server.url() + "/creative/banner.png").resolvePath(new CreativeCache(app, 0)));
    }
}
