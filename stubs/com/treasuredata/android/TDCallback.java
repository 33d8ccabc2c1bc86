/* Stand-in for the Treasure Data Android SDK's callback (not served by any registry). */
package com.treasuredata.android;

public interface TDCallback {

    void onSuccess();

    void onError(String errorCode, Exception e);
}
