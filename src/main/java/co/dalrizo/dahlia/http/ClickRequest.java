/*
 * Reports an ad click. sendClick measures the time since a start timestamp and, from a background
 * task, posts placement, session and that time to the click path, without retry and ignoring the
 * reply.
 */
package co.dalrizo.dahlia.http;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import co.dalrizo.dahlia.common.CommonRequest;
import co.dalrizo.util.async.BackgroundTask;
import co.dalrizo.util.exception.ServiceInterruptedException;
import co.dalrizo.util.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickRequest extends CommonRequest {

    private final String path = "/click";

    private final String placementId;
    private final String session;
    private final float elapsedTime;

    /**
     * Elapsed time is taken when sendClick is called, not when the request runs, in
     * System.currentTimeMillis milliseconds: a startTime 2500 ms earlier sends time 2500.0.
     * ServiceInterruptedException and IOException from the send are caught inside the task and
     * only logged at debug level.
     */
    public static void sendClick(final Context context, final String placementId,
                                 final String session, final long startTime) {
        final long elapsedTime = System.currentTimeMillis() - startTime;
        new BackgroundTask<Void, Void>(3, TimeUnit.SECONDS) {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ClickRequest clickRequest = new ClickRequest(context, placementId, session, elapsedTime);
                    clickRequest.send();
                } catch (ServiceInterruptedException e) {
                    Logger.logDebug(e.getMessage());
                } catch (IOException e) {
                    Logger.logDebug(e.getMessage());
                }
                return null;
            }
        }.execute();
    }

    /**
     * elapsedTime is a float, so the long from sendClick is widened and sent as a decimal number.
     */
    public ClickRequest(Context context, String placementId, String session, float elapsedTime) {
        super(context);

        this.placementId = placementId;
        this.session = session;
        this.elapsedTime = elapsedTime;
    }

    @Override
    protected String getPath() {
        return config.dahliaServerUrl + path;
    }

    @Override
    protected JSONObject addParams(JSONObject baseJson) throws JSONException {
        baseJson.put("placement", placementId);
        baseJson.put("session", session);
        baseJson.put("time", elapsedTime);
        return baseJson;
    }

    @Override
    protected boolean shouldRetry() {
        return false;
    }

    @Override
    protected Object parseResult(JSONObject json) {
        return parseClick(json);
    }

    protected Void parseClick(JSONObject json) {
        return null;
    }
}
