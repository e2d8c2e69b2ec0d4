/*
 * Screen that asks for fine and coarse location through the shared permission flow, using its own
 * layout and allow button.
 */
package com.quabefen.wetravel.tour;

import android.Manifest;

import com.quabefen.wetravel.R;

/** Asks for the location permissions. */
public class LocationPermissionActivity extends PermissionActivity {

    public LocationPermissionActivity() {
        super(R.layout.activity_location_permission, R.id.btnAllowLocation,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
