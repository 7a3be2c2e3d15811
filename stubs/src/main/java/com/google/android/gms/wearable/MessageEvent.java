package com.google.android.gms.wearable;

/** Stand-in for the Wearable MessageEvent (part of the Wearable connection stand-in): a message from a node. */
public interface MessageEvent {
    int getRequestId();

    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
