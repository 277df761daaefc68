package com.eltetec.offerwall.utils.loader;

/**
 * Result of a point request: the balance after it, or the server's error.
 */
public interface EltetecOfferwallPointListener {
    void onReceivePoint(int point);

    void onError(int errorCode, String message);
}
