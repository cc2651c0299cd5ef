/*
 * Stand-in for Google Play services' data layer (its client library talks only to the Play services app, which no machine here has):
 * the entry points. One DataApi holds the store that every GoogleApiClient shares.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api API = new Api();
    /**
     * One object in memory, so written items last only as long as the process. The library keeps
     * items in Play services.
     */
    public static final DataApi DataApi = new DataApi();
    public static final NodeApi NodeApi = new NodeApi();
}
