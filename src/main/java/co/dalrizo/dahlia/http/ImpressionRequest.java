/*
 * Reports an impression outcome for a placement. sendImpression builds the request on a background
 * task and posts placement, session and a cause code to the impression path, with retry turned off
 * and the reply ignored.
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

public class ImpressionRequest extends CommonRequest {

    private final String path = "/imp";

    private final String placementId;
    private final String session;
    private final Cause cause;

    /**
     * ServiceInterruptedException and IOException from the send are caught inside the task and
     * only logged at debug level, so the caller never sees them.
     */
    public static void sendImpression(final Context context, final String placementId,
                                      final String session, final Cause cause) {
        new BackgroundTask<Void, Void>(3, TimeUnit.SECONDS) {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ImpressionRequest impressionRequest = new ImpressionRequest(context, placementId, session, cause);
                    impressionRequest.send();
                } catch (ServiceInterruptedException e) {
                    Logger.logDebug(e.getMessage());
                } catch (IOException e) {
                    Logger.logDebug(e.getMessage());
                }
                return null;
            }
        }.execute();
    }

    public ImpressionRequest(Context context, String placementId, String session, Cause cause) {
        super(context);

        this.placementId = placementId;
        this.session = session;
        this.cause = cause;
    }

    @Override
    protected String getPath() {
        return config.dahliaServerUrl + path;
    }

    @Override
    protected JSONObject addParams(JSONObject baseJson) throws JSONException {
        baseJson.put("placement", placementId);
        baseJson.put("session", session);
        // The enum's numeric code is sent, not its name; for example, Cause.FAILURE sends cause
        // 21.
        baseJson.put("cause", cause.code);
        return baseJson;
    }

    @Override
    protected boolean shouldRetry() {
        return false;
    }

    @Override
    protected Object parseResult(JSONObject json) {
        return parseImpression(json);
    }

    /**
     * The reply body is not used, so parseResponse yields null for every status.
     */
    protected Void parseImpression(JSONObject json) {
        return null;
    }

    /**
     * Each outcome maps to a fixed code written into the request body.
     */
    public enum Cause {
        SUCCESS(11),
        FAILURE(21);

        final int code;

        Cause(int code) {
            this.code = code;
        }
    }

}
