package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (not served by any reachable registry):
 * only the result code the app compares with.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
