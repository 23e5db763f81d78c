/* Stand-in for Google Play services (needs the Google Play services app): called members only. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();
}
