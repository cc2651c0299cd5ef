/*
 * Stand-in for Google Play services' data layer (its client library talks only to the Play services app, which no machine here has):
 * the result of a data layer call. The in-process store answers at once, so the callback is
 * handed the result as soon as it is set.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Calls back at once on the caller's thread, before this method returns. The library delivers
     * the result later, through the main looper.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
