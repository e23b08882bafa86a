/*
 * Resolves each given URL through RemoteFile against a CreativeCache on a timed BackgroundTask,
 * returning nothing. AdLoader uses it for close-button images, which CloseButtonView later decodes
 * from a CreativeCache.
 */
package co.dalrizo.dahlia.util;

import android.content.Context;

import co.dalrizo.util.async.BackgroundTask;
import co.dalrizo.util.file.CreativeCache;
import co.dalrizo.util.file.RemoteFile;

import java.util.concurrent.TimeUnit;

public class FileCacheTask extends BackgroundTask<String, Void> {

    private Context context;

    public FileCacheTask(Context context, int timeout, TimeUnit timeUnit) {
        super(timeout, timeUnit);
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        // No URLs means no work.
        if (params == null || params.length == 0) {
            return null;
        }
        for (String param : params) {
            RemoteFile file = new RemoteFile(param);
            file.resolvePath(new CreativeCache(context, 0));
        }
        return null;
    }
}
