// Stand-in for the Google Play services class of this name: the checked error MapsInitializer.initialize declares.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
}
