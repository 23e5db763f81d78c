/* Stand-in for Google Play services (needs the Google Play services app): called members only. */
package com.google.android.gms.maps.model;

/** A marker icon: the resource it was made from. */
public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
