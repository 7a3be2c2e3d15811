package com.google.android.gms.common.api;

/** Stand-in for Play services' Api token (the Wearable connection stand-in), passed to GoogleApiClient.Builder.addApi. */
public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
