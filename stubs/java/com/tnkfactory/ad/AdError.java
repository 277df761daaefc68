// Stands in for TNK's AdError (ad SDK not rebuilt).
package com.tnkfactory.ad;

public enum AdError {
    NO_AD(-1, "no ad to show");

    private final int value;
    private final String message;

    AdError(int value, String message) {
        this.value = value;
        this.message = message;
    }

    public int getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }
}
