package com.google.android.gms.common.api;

/** Stand-in for Play services' Result (the Wearable connection stand-in): a call's outcome. */
public interface Result {
    Status getStatus();
}
