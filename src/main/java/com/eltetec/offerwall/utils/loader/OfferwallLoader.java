/*
 * Sends one HTTP request per call on a new thread and hands the parsed answer to a LoadCallback on
 * the main thread. loadOfferList, loadTicketInfo and PointLoader all go through load, which calls
 * request and then picks onError or onLoaded by the "result" field. request builds the URL from
 * SERVER_URL, a path and a query from UserInfo.toQuery, and reads the whole body as one JSON
 * object.
 */
package com.eltetec.offerwall.utils.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.eltetec.offerwall.model.ticket.TicketInfo;
import com.eltetec.offerwall.model.user.UserInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the offerwall server off the main thread and answers on it. Every answer is a JSON
 * object whose "result" is 0 on success, else an error code with a "message".
 */
public class OfferwallLoader {
    public static final String SERVER_URL = "https://offerwall.eltetec.example";
    /**
     * Code passed to onError both when the request throws and when an answer has no "result"
     * field.
     */
    public static final int ERROR_NETWORK = -1;

    /**
     * load itself calls only onLoaded and onError.
     */
    public interface LoadCallback {
        void onLoaded(Object object);

        void onError(int errorCode, String msg);

        void onKeyValueLoaded(Object keyObject, Object valueObject);
    }

    private final Context context;
    private final LoadCallback callback;

    public OfferwallLoader(Context context, LoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Answers with the "offers" JSONArray.
     */
    public void loadOfferList(UserInfo userInfo, boolean ticket) {
        // With ticket set the query gains "&type=ticket", e.g.
        // "key=abc&uid=u1&...&battery=&type=ticket".
        load("GET", "/offerwall/list", userInfo.toQuery() + (ticket ? "&type=ticket" : ""), "offers");
    }

    public void loadTicketInfo(UserInfo userInfo) {
        // Answers onLoaded with a TicketInfo built from the "ticket" object.
        load("GET", "/ticket/info", userInfo.toQuery(), "ticket");
    }

    /**
     * Package-private so PointLoader can send its own paths; each call starts a fresh thread and
     * returns at once.
     */
    void load(final String method, final String path, final String query, final String resultKey) {
        // Bound to the main looper, so callbacks run on the UI thread whichever thread called
        // load.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json;
                try {
                    json = request(method, path, query);
                } catch (Exception e) {
                    // Any failure here, such as a timeout, an unreachable host or a body that is
                    // not JSON, reaches the callback as ERROR_NETWORK with the exception text.
                    final String msg = e.toString();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(ERROR_NETWORK, msg);
                        }
                    });
                    return;
                }
                final JSONObject response = json;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Result 0 means success; a missing field defaults to ERROR_NETWORK, and
                        // any nonzero code goes out with "message", or an empty string when that
                        // is absent.
                        int result = response.optInt("result", ERROR_NETWORK);
                        if (result != 0) {
                            callback.onError(result, response.optString("message"));
                        } else if ("ticket".equals(resultKey)) {
                            // Only the "ticket" key is wrapped in a model object; every other key
                            // is passed on raw.
                            callback.onLoaded(new TicketInfo(response.optJSONObject(resultKey)));
                        } else {
                            // opt returns null when the key is absent, so callers must check the
                            // type they get.
                            callback.onLoaded(response.opt(resultKey));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * GET sends query in the url, POST as a form body.
     */
    static JSONObject request(String method, String path, String query) throws Exception {
        boolean post = "POST".equals(method);
        // For POST the query is left off the URL and sent as the body instead.
        HttpURLConnection conn = (HttpURLConnection) new URL(SERVER_URL + path + (post ? "" : "?" + query)).openConnection();
        try {
            // Ten-second limits, in milliseconds, for connecting and for each read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(method);
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = conn.getOutputStream();
                // Sent as UTF-8 bytes; the UserInfo part is already percent-encoded by toQuery.
                os.write(query.getBytes("UTF-8"));
                os.close();
            }
            // Codes of 400 and above are read from the error stream, so a JSON error body still
            // yields its own result and message.
            InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = is.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            is.close();
            // The whole body must be one JSON object; a parse error propagates to load.
            return new JSONObject(bos.toString("UTF-8"));
        } finally {
            // Runs after success and after any exception alike.
            conn.disconnect();
        }
    }
}
