/*
 * Unlike Play services' Status, there is no getStatusCode or getStatusMessage; only isSuccess and
 * toString read the fields.
 */
package com.google.android.gms.common.api;

/** Stand-in for Play services' Status (the Wearable connection stand-in): a status code and message. */
public final class Status implements Result {
    public static final int SUCCESS = 0;
    public static final int TARGET_NODE_NOT_CONNECTED = 4000;

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= SUCCESS;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + (statusMessage != null ? ", message=" + statusMessage : "") + "}";
    }
}
