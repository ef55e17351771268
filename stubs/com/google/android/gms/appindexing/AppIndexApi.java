// Stand-in for Google Play services' app indexing (com.google.android.gms.appindexing.AppIndexApi),
// which no registry here serves: reports the start and end of an Action through a client.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AppIndexApi {

    /** Returns false when the client cannot take the report (not connected, or built without AppIndex.API). */
    boolean start(GoogleApiClient client, Action action);

    /** Returns false when the client cannot take the report (not connected, or built without AppIndex.API). */
    boolean end(GoogleApiClient client, Action action);
}
