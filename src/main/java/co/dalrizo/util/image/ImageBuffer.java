package co.dalrizo.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import co.dalrizo.util.http.HttpDownloader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps the bytes of one image stream.
 */
public class ImageBuffer {

    private byte[] data = new byte[0];

    public int read(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HttpDownloader.copy(stream, out);
        data = out.toByteArray();
        return data.length;
    }

    /**
     * Null when the bytes are no image.
     */
    public Bitmap getBitmap() {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
