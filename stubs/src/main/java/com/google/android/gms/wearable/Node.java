package com.google.android.gms.wearable;

/** Stand-in for the Wearable Node (part of the Wearable connection stand-in): a device of the data layer. */
public interface Node {
    String getId();
}
