// Stand-in for Google Play services' app indexing (com.google.android.gms.appindexing.AppIndex),
// which no registry here serves. There is no indexing service here: AppIndexApi accepts a report
// when the client is connected and was built with API, and sends it nowhere.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public boolean start(GoogleApiClient client, Action action) {
            // Play services returns PendingResult; this stub gives boolean.
            return client.isConnected() && client.hasApi(API);
        }

        @Override
        public boolean end(GoogleApiClient client, Action action) {
            return client.isConnected() && client.hasApi(API);
        }
    };

    private AppIndex() {
    }
}
