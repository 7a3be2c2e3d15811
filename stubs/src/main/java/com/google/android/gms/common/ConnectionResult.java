package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (the Wearable connection stand-in; Play services
 * is a host that is not here). It carries the error code a failed connection reports.
 */
public final class ConnectionResult {
    public static final int API_UNAVAILABLE = 16;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + errorCode + "}";
    }
}
