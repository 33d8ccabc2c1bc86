/* Stand-in for Google Play services' PendingResult, which no registry serves: a result that is
   handed to its callback on the main looper. */
package com.google.android.gms.common.api;

public interface PendingResult<R> {
    void setResultCallback(ResultCallback<? super R> callback);
}
