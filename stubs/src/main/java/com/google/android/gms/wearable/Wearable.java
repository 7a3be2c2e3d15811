package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for the Wearable entry point (the Wearable connection stand-in; Play services is a host that
 * is not here). Its APIs work on the in-memory data layer held by WearableStandIn.
 */
public class Wearable {
    public static final Api<WearableOptions> API = new Api<>("Wearable.API");
    public static final DataApi DataApi = WearableStandIn.DATA_API;
    public static final MessageApi MessageApi = WearableStandIn.MESSAGE_API;
    public static final NodeApi NodeApi = WearableStandIn.NODE_API;

    private Wearable() {
    }

    public static final class WearableOptions {
        private WearableOptions() {
        }
    }
}
