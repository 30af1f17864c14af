// Stand-in for Google Play services' ConnectionResult: the result codes that the app compares.
// Google Play services is a program on the phone that these machines lack.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
