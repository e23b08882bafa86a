/*
 * Checks that a BackgroundTask whose doInBackground throws still calls handleResult, passing null,
 * and that the call runs on the main looper's thread rather than on the worker thread.
 */
package co.dalrizo.util.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import co.dalrizo.dahlia.AdTestSupport;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    @Test
    public void failedWorkDeliversNullOnTheMainThread() throws Exception {
        // A one-slot array lets the anonymous subclass record the delivering thread; the test
        // reads it back after polling.
        final Thread[] deliveredOn = new Thread[1];
        new BackgroundTask<Void, String>(3, TimeUnit.SECONDS) {
            @Override
            protected String doInBackground(Void... args) {
                throw new IllegalStateException("no answer");
            }

            @Override
            protected void handleResult(String result) {
                assertNull(result);
                deliveredOn[0] = Thread.currentThread();
            }
        }.execute();
        AdTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return deliveredOn[0] != null;
            }
        });
        assertEquals(Looper.getMainLooper().getThread(), deliveredOn[0]);
    }
}
