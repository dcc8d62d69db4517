// Stand-in for the Google Maps add-on of old Android (a device library no registry serves):
// a plain Activity, as the project's map screens need it.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
