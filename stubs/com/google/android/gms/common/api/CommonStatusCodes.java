/* Stand-in for Google Play services' CommonStatusCodes, which no registry serves. */
package com.google.android.gms.common.api;

public final class CommonStatusCodes {
    public static final int SUCCESS = 0, SIGN_IN_REQUIRED = 4, NETWORK_ERROR = 7;
}
