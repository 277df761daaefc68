package com.altelin.exelbid.vast;

/**
 * VAST error codes, sent in the [ERRORCODE] macro of error trackers.
 */
public enum VastErrorCode {
    GENERAL_LINEAR_AD_ERROR("400");

    private final String errorCode;

    VastErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
