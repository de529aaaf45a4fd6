// Stand-in for the Google Play services class of this name: the result code the app compares.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
