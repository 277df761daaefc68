/*
 * Base for one Volley JSON request with callbacks. A subclass supplies the method, URL, params and
 * extra headers. execute turns these into a JsonObjectRequest, adds the API key and session token
 * headers, then tags and enqueues the request. The response listener hands the body to the
 * subclass's parseResponse, which calls parseResult or parseError and then deliverResult or
 * deliverError; transport failures go straight to deliverError. Set listeners before execute;
 * cancel clears them so later responses reach no callback.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.network.RequestQueueManager;

public abstract class ApiRequest {
    /**
     * Counts constructed requests across all subclasses so each tag gets a distinct suffix, e.g.
     * the third request built with POST_APP_INFO is tagged POST_APP_INFO-3.
     */
    protected static int requestCounter;

    protected Context context = null;
    protected SuccessCallback successListener = null;
    protected ErrorCallback errorListener = null;
    protected String tag = "";
    protected Map<String, Object> params = null;

    /**
     * constructor
     */
    public ApiRequest(Context context, String tag) {
        this.context = context;
        this.tag = tag + "-" + String.valueOf(++requestCounter);
    }

    /**
     * parse API result
     *
     * @param response        response body
     * @param resultFieldName key under which the result class is registered
     * @return parsed result object
     */
    public static <T extends ApiObject> T parseResult(JSONObject response, String resultFieldName) throws JSONException, ApiException, Exception {
        // Any error, including a null body or a missing res_code, is thrown before the result is
        // read.
        ApiException error = parseError(response);
        if (error != null) {
            throw error;
        }

        // A success code with no result field still fails.
        if (!response.has("result")) {
            throw new ApiException("empty result");
        }

        // The type built depends on what was registered under resultFieldName. With no
        // registration a plain ApiObject comes back, and a caller that assigns it to a subclass
        // type gets a ClassCastException.
        ApiObject result = ApiObject.create(resultFieldName);
        // getJSONObject throws JSONException when result is present but is not an object.
        result.parseJson(response.getJSONObject("result"));
        return (T) result;
    }

    /**
     * parse API error
     *
     * @param response response body
     * @return error, or null when res_code is 0
     */
    public static ApiException parseError(JSONObject response) throws JSONException, Exception {
        // A null body or a body without res_code counts as an error, not as success.
        if ((response == null) || !response.has("res_code")) {
            return new ApiException();
        }

        int errCode = response.getInt("res_code");
        // Only 0 means success; e.g. res_code 3 with a res_value text yields ApiException(3,
        // text), and res_code 3 alone yields ApiException(3).
        if (errCode == 0) {
            return null;
        }

        if (!response.has("res_value")) {
            return new ApiException(errCode);
        } else {
            return new ApiException(errCode, response.getString("res_value"));
        }
    }

    /**
     * API executer
     */
    public void execute() {
        int method = getMethod();
        String url = getUrl();

        Map<String, Object> originParams = getParams();
        JSONObject params = null;
        // For GET, a non-empty map becomes a query string and no body is sent. Otherwise any
        // non-null map, even an empty one or one sent with GET, becomes the JSON body.
        if (method == Method.GET &&
                originParams != null && !originParams.isEmpty()) {
            url += '?' + CommonUtils.toQueryString(originParams);
        } else if (originParams != null) {
            params = new JSONObject(originParams);
        }

        // POST or PUT with null params is refused before anything is queued, and the error
        // listener runs at once on the calling thread.
        if ((params == null) && (method == Method.POST || method == Method.PUT)) {
            // BODY 가 NULL 인 경우, 통신 막음
            deliverError(new ApiException("data must not be null."));

            return;
        }

        // Non-2xx statuses and unparsable bodies go to the error listener below and never reach
        // parseResponse.
        JsonObjectRequest request = new JsonObjectRequest(method, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        deliverError(new ApiException(error.getMessage()));
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The subclass's headers come first, and the two fixed keys are put after them, so
                // they override same-named entries. The static key and token are read whenever
                // Volley asks for headers, not when execute runs.
                Map<String, String> headers = ApiRequest.this.getHeaders();
                if (headers == null) {
                    headers = new HashMap<>();
                }

                headers.put("X-FreeFi-REST-API-Key", ApiUrls.Urls.apiKey);
                headers.put("X-FreeFi-Session-Token", ApiUrls.Urls.sessionToken);
                return headers;
            }
        };

        enqueue(request);
    }

    /**
     * Subclasses may override this to change how the request is queued; the tag set here is what
     * cancel matches on.
     */
    public void enqueue(Request<?> request) {
        // enable tag
        request.setTag(tag);

        // enqueue
        RequestQueueManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * return error to callback
     *
     * @param error
     */
    protected synchronized void deliverError(ApiException error) {
        // Synchronized with cancel, so nothing is delivered once cancel has cleared the listeners.
        if (errorListener != null) {
            errorListener.onError(error);
        }
    }

    /**
     * return result to callback
     *
     * @param result
     */
    protected synchronized void deliverResult(ApiObject result) {
        if (successListener != null) {
            successListener.onSuccess(result);
        }
    }

    /**
     * cancel
     */
    public synchronized void cancel() {
        // Cancels everything with this tag on the pinned queue from RequestQueueManager, then
        // drops both listeners so a response already in flight reaches no callback.
        RequestQueue queue = RequestQueueManager.getInstance(context).getPinnedRequestQueue();
        queue.cancelAll(tag);
        successListener = null;
        errorListener = null;
    }

    /**
     * set error callback listener
     *
     * @param listener
     * @return
     */
    public ApiRequest setErrorListener(ErrorCallback listener) {
        // Returns this so the two setters can be chained before execute.
        errorListener = listener;
        return this;
    }

    /**
     * set result callback listener
     *
     * @param listener
     * @return
     */
    public ApiRequest setSuccessListener(SuccessCallback listener) {
        successListener = listener;
        return this;
    }

    /* Abstract methods */
    protected abstract void parseResponse(JSONObject response);

    protected abstract String getUrl();

    /**
     * Null means no query and no body; for POST and PUT, execute then reports an error instead of
     * sending.
     */
    protected abstract Map<String, Object> getParams();

    /**
     * May return null; execute then starts from an empty header map.
     */
    protected abstract Map<String, String> getHeaders();

    protected abstract int getMethod();


    /* Callback interfaces */
    public interface SuccessCallback {
        /**
         * result is null for requests that check only res_code.
         */
        public void onSuccess(ApiObject result);
    }

    public interface ErrorCallback {
        public void onError(ApiException e);
    }
}
