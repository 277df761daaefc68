/*
 * Public fields with no defaults of their own: references start null and numbers zero until the
 * caller sets them.
 */
package com.altelin.exelbid.network;

import java.util.HashMap;

/**
 * Result of one NetworkUtils call.
 */
public class NetworkResponse {
    public HashMap<String, String> headers;
    public int statusCode;
    public String statusMessage;
    public String data;
    public long networkTimeMs;
}
