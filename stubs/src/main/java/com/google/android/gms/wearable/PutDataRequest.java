package com.google.android.gms.wearable;

import android.net.Uri;

/** Stand-in for the Wearable PutDataRequest (part of the Wearable connection stand-in): the bytes to store at a path. */
public class PutDataRequest {
    public static final String WEAR_URI_SCHEME = "wear";

    private final Uri uri;
    private byte[] data;

    private PutDataRequest(Uri uri) {
        this.uri = uri;
    }

    static PutDataRequest create(String path) {
        if (path == null || !path.startsWith("/")) {
            throw new IllegalArgumentException("A path must start with a single / . " + path);
        }
        return new PutDataRequest(new Uri.Builder().scheme(WEAR_URI_SCHEME).path(path).build());
    }

    Uri getUri() {
        return uri;
    }

    byte[] getData() {
        return data;
    }

    PutDataRequest setData(byte[] data) {
        this.data = data;
        return this;
    }

    /** The in-memory data layer stores every item at once, urgent or not. */
    public PutDataRequest setUrgent() {
        return this;
    }
}
