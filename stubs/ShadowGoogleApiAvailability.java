/*
 * Stands in for the phone's Google Play Services: under Robolectric the real library finds none and answers
 * SERVICE_INVALID. Given with @Config(shadows = ShadowGoogleApiAvailability.class), the phone has them.
 */
package stubs;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
