/*
 * Base for JSON-over-HTTP calls: a subclass supplies the address, the body and the parser, and
 * execute uses them in that order. execute checks the address and body once, then calls post. post
 * opens a new connection, writes the body as UTF-8 JSON, reads the response or error stream, and
 * passes the status with the parsed JSON, or null, to parseResponse. An IOException from post
 * starts another full post, until shouldRetry refuses or three tries have failed.
 */
package co.dalrizo.util.http;

import android.support.annotation.Nullable;

import co.dalrizo.util.exception.ServiceInterruptedException;
import co.dalrizo.util.string.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a JSON body to getPath() and hands the answer's status and JSON to parseResponse.
 */
public abstract class BaseHttpRequest {

    /** Tries in all while shouldRetry() allows another. */
    private static final int MAX_TRIES = 3;

    protected abstract String getPath();

    protected abstract JSONObject buildRequestBody();

    protected abstract Object parseResponse(int responseCode, @Nullable JSONObject json);

    /**
     * A subclass can return false so that the first connection failure is final.
     */
    protected boolean shouldRetry() {
        return true;
    }

    public void send() throws ServiceInterruptedException, IOException {
        execute();
    }

    /**
     * Returns what parseResponse made of the answer. The last connection failure is thrown once
     * no try is left.
     */
    @SuppressWarnings("unchecked")
    public <T> T execute() throws ServiceInterruptedException, IOException {
        final String path = getPath();
        final JSONObject body = buildRequestBody();
        // This check runs before any connection, so an empty address or a missing body fails at
        // once and is never retried.
        if (StringUtils.isEmpty(path) || body == null) {
            throw new ServiceInterruptedException("no request path or body");
        }
        int tries = 0;
        while (true) {
            try {
                // The cast is unchecked: T is whatever type the caller assigns to, so a wrong type
                // only fails at the call site with a ClassCastException.
                return (T) post(path, body);
            } catch (IOException e) {
                tries++;
                // Worked example with the default shouldRetry: failures on tries one and two loop
                // again, and the third failure sets tries to 3 and rethrows.
                if (!shouldRetry() || tries >= MAX_TRIES) {
                    throw e;
                }
            }
        }
    }

    private Object post(String path, JSONObject body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            int code = conn.getResponseCode();
            // Statuses from 400 up deliver their body on the error stream, which can be null.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String text = in == null ? "" : readAll(in);
            JSONObject json = null;
            if (text.trim().length() > 0) {
                try {
                    json = new JSONObject(text);
                } catch (JSONException e) {
                    // Text that does not parse reaches parseResponse as null, the same as an empty
                    // body.
                    json = null;
                }
            }
            return parseResponse(code, json);
        } finally {
            conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            HttpDownloader.copy(in, out);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
