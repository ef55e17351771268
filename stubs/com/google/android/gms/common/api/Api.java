// Stand-in for Google Play services (com.google.android.gms.common.api.Api), which no registry
// here serves: names a service that GoogleApiClient.Builder.addApi adds to a client.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
