/*
 * Reports whether external storage is mounted, meaning its state equals MEDIA_MOUNTED; a read-only
 * or removed state returns false.
 */
package co.dalrizo.util.file;

import android.os.Environment;

public class StorageState {

    public static boolean isExternalStorageMounted() {
        final String state = Environment.getExternalStorageState();
        boolean ret;

        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            ret = false;
        }
        else {
            ret = true;
        }

        return ret;
    }


}
