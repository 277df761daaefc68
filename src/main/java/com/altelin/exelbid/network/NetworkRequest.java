/*
 * Collects what NetworkUtils needs to send a request: a fixed URL and method plus parameters and
 * headers added before sending. Parameters are URL-encoded in UTF-8 into one key=value string
 * joined by ampersands, and headers are copied onto either an Apache HttpUriRequest or an
 * HttpURLConnection. Content type and charset are fixed values with getters only.
 */
package com.altelin.exelbid.network;

import org.apache.http.client.methods.HttpUriRequest;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request for NetworkUtils: url, method, parameters and headers. Parameters go in the query
 * for GET and DELETE and form-encoded in the body for POST and PUT.
 */
public class NetworkRequest {
    private final String url;
    private final HttpMethod method;
    /**
     * LinkedHashMap keeps insertion order; adding a key again replaces its value but keeps its
     * first position.
     */
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    private String contentType = "application/x-www-form-urlencoded";
    private String charset = "UTF-8";

    public NetworkRequest(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCharset() {
        return charset;
    }

    public String getParmsToString() {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0) builder.append("&");
                // A null value becomes an empty one: params a="x y" and b=null give a=x+y&b=.
                builder.append(URLEncoder.encode(entry.getKey(), charset)).append("=")
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), charset));
            }
        } catch (UnsupportedEncodingException e) {
            // charset is fixed at UTF-8, which every Java platform must support, so this branch is
            // not reached.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    public String getParamsToLogString() {
        return "[params]" + params.toString();
    }

    public String getHeaderToLogString() {
        return headers.toString();
    }

    public void bindHeaderParams(HttpUriRequest request) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            request.addHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * setRequestProperty replaces any earlier value of the same header on the connection.
     */
    public void bindHeaderParams(HttpURLConnection connection) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }
}
