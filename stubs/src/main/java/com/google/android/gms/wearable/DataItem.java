package com.google.android.gms.wearable;

import android.net.Uri;

/** Stand-in for the Wearable DataItem (part of the Wearable connection stand-in): bytes stored under a wear:// uri. */
public interface DataItem {
    Uri getUri();

    byte[] getData();
}
