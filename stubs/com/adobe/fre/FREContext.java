// Stand-in for the Adobe AIR runtime's extension context.
package com.adobe.fre;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public abstract class FREContext {

    private Activity activity;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    /**
     * The host's part: the runtime hands the context the activity it runs in.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Logs the event under the tag "AIR" as level:code, where the runtime would pass it to
     * ActionScript.
     */
    public void dispatchStatusEventAsync(String code, String level) {
        Log.i("AIR", level + ":" + code);
    }
}
