// Stand-in for Google Play services, which a device provides: only what this library calls.
package com.google.android.gms.common.api;

/** Names one Play services API that a client is built with. */
public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
