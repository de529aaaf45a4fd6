// Stand-in for the Google Maps class of this name: nothing to load here, so it always succeeds (0 = ConnectionResult.SUCCESS).
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {

    public static int initialize(Context context) throws GooglePlayServicesNotAvailableException {
        return ConnectionResult.SUCCESS;
    }
}
