// Stand-in for the Google Maps add-on's MyLocationOverlay: it requests no location and draws
// nothing.
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(Context context, MapView mapView) {
	}

	/**
	 * Always true here; the add-on reports whether a location provider could be enabled.
	 */
	public boolean enableMyLocation() {
		return true;
	}

	public void disableMyLocation() {
	}
}
