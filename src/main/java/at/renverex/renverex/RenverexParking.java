/*
 * Shows a Google map centered on the best current fix or on a saved parking spot, and lets the
 * user store and revisit that spot. The spot is kept as two floats in the app's shared
 * preferences, where the read default of 0 means nothing is stored. setParkplatz rebuilds the
 * overlay list so the map carries the own-location overlay and one car marker. Location updates
 * run only between onResume and onPause, together with the overlay's own tracking. The first fix
 * that arrives while bestEstimate is null animates the map to it.
 */
package at.renverex.renverex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import at.renverex.renverex.data.LocationUtil;
import at.renverex.renverex.data.RenverexOverlay;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class RenverexParking extends MapActivity implements LocationListener{

	private static final String KEY_PARKPLATZ_LAT = "ParkplatzLat";
	private static final String KEY_PARKPLATZ_LON = "ParkplatzLon";
	private LocationManager locationManager;
	private Location bestEstimate;
	private MapView mapView;
	private MyLocationOverlay myLocOverlay;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.praterparking);

	    mapView = (MapView) findViewById(R.id.mapview);
	    mapView.setBuiltInZoomControls(true);
	    
	    // get location manager
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		// try to read location from the last known sources (may be imprecise)
		Location lastLocationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location lastLocationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		
		// May stay null when neither provider has a last known fix; the save button then does
		// nothing.
		bestEstimate = LocationUtil.getBetterLocation(lastLocationGPS, lastLocationNetwork);
	    
	    // center map
	    float lat = RenverexApp.getPreferences().getFloat(KEY_PARKPLATZ_LAT, 0);
		float lon = RenverexApp.getPreferences().getFloat(KEY_PARKPLATZ_LON, 0);
	    // The current fix wins over the saved spot; with neither, the map keeps its default
	    // center.
	    if(bestEstimate!=null){
		    mapView.getController().setCenter(
					new GeoPoint(
							(int) (bestEstimate.getLatitude()*1E6), 
							(int) (bestEstimate.getLongitude()*1E6))
							);
	    }else if(lat!=0 && lon!=0){
	    	mapView.getController().setCenter(
					new GeoPoint(
							(int) (lat*1E6), 
							(int) (lon*1E6))
							);
	    }
	    mapView.getController().setZoom(17);
	    mapView.setSatellite(false);
	    
	    myLocOverlay = new MyLocationOverlay(this, mapView);
	    mapView.getOverlays().add(myLocOverlay);
	    
	    // A saved spot counts only when both values are non-zero, since 0 is what a missing key
	    // reads as.
	    if(lat!=0 && lon!=0){
	    	setParkplatz(lat, lon);
	    }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with disableMyLocation in onPause, so the overlay tracks position only while the
		// screen is in front.
		myLocOverlay.enableMyLocation();
	    // start requesting location-updates
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 3, this);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 3, this);
	}
	
	@Override
	protected void onPause() {
		// stop requesting location-updates
		locationManager.removeUpdates(this);
		myLocOverlay.disableMyLocation();
		super.onPause();
	}

	private void setParkplatz(float parkplatzLat, float parkplatzLon) {
		List<Overlay> mapOverlays = mapView.getOverlays();
	    Drawable drawable = this.getResources().getDrawable(R.drawable.car);
	    RenverexOverlay itemizedoverlay = new RenverexOverlay(drawable, this);
	    GeoPoint point = new GeoPoint(
					(int) (parkplatzLat*1E6), 
					(int) (parkplatzLon*1E6));
	    OverlayItem overlayitem = new OverlayItem(point, "", getString(R.string.parkplatz));

	    itemizedoverlay.addOverlay(overlayitem);
	    
	    // Clearing and re-adding both overlays keeps exactly one car marker, replacing any spot
	    // shown before.
	    mapOverlays.clear();
	    mapOverlays.add(myLocOverlay);
	    mapOverlays.add(itemizedoverlay);
	}

	@Override
	protected boolean isRouteDisplayed() {
	    return false;
	}
	
	public void loadHome(View v){
		Intent intent = new Intent(this, Renverex.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}
	
	public void onClickParkplatzMerken(View v){
		// Saves the current best fix; with no fix nothing is stored and the marker stays as it
		// was.
		if(bestEstimate!=null){
			float parkplatzLat = (float) bestEstimate.getLatitude();
			float parkplatzLon = (float) bestEstimate.getLongitude();
			
			SharedPreferences.Editor editor = RenverexApp.getPreferences().edit();
			editor.putFloat(KEY_PARKPLATZ_LAT, parkplatzLat);
			editor.putFloat(KEY_PARKPLATZ_LON, parkplatzLon);
			// commit() writes the values synchronously before the marker is redrawn.
			editor.commit();
			
			setParkplatz(parkplatzLat,parkplatzLon);
		}
	}
	public void onClickParkplatzAnzeigen(View v){
		float lat = RenverexApp.getPreferences().getFloat(KEY_PARKPLATZ_LAT, 0);
		float lon = RenverexApp.getPreferences().getFloat(KEY_PARKPLATZ_LON, 0);
		// Without a saved spot the map does not move.
		if(lat!=0 && lon!=0){
			MapController controller = mapView.getController();
			controller.animateTo(new GeoPoint((int) (lat*1E6), (int) (lon*1E6)));
			// Zooms one step closer than the starting level of 17.
			controller.setZoom(18);
		}
	}

	// use a 32-bit window format
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only the first fix recenters the map; later fixes just update bestEstimate through
		// getBetterLocation.
		if(bestEstimate==null && location != null){
			bestEstimate = location;
			MapController controller = mapView.getController();
			controller.animateTo(	new GeoPoint(
											(int) (bestEstimate.getLatitude()*1E6), 
											(int) (bestEstimate.getLongitude()*1E6)));
		}else{
			bestEstimate = LocationUtil.getBetterLocation(bestEstimate, location);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {		
	}

	@Override
	public void onProviderEnabled(String provider) {	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {	}
}
