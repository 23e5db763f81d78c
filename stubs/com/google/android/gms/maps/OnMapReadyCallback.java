/* Stand-in for Google Play services (needs the Google Play services app): called members only. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
