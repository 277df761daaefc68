// Stands in for the ExelBid SDK's ExelBidError (ad service not rebuilt).
package com.altelin.exelbid.common;

public enum ExelBidError {
    NO_FILL("no ad to show");

    private final String errorMessage;

    ExelBidError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
