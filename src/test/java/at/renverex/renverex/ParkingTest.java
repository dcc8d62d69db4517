/*
 * Robolectric tests for the parking screen. The fix helper builds GPS locations stamped with the
 * current time, and other test classes use it as well. lastKnown seeds the shadow LocationManager.
 * The tests remember a car position in the preferences, check that the car overlay and the
 * centring survive reopening the screen, tap the car marker, and check that without a fix nothing
 * is stored until a fix arrives.
 */
package at.renverex.renverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import at.renverex.renverex.data.RenverexOverlay;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

	static Location fix(double lat, double lon, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		// Both the wall-clock time and the elapsed-realtime time are set to now.
		location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		return location;
	}

	static void lastKnown(Location location) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	private static RenverexParking openParking() throws Exception {
		return Screens.open(Screens.click(Screens.mainMenu(), R.string.menu_parking));
	}

	@Test
	public void remembersTheCarAndShowsItAgain() throws Exception {
		lastKnown(fix(48.2165, 16.3955, 10));
		RenverexParking parking = openParking();
		MapView map = (MapView) parking.findViewById(R.id.mapview);
		// The map opens centred on the last known fix at zoom 17; the tolerance of 1 covers
		// rounding to E6.
		assertEquals(48216500, map.getMapCenter().getLatitudeE6(), 1);
		assertEquals(17, map.getZoomLevel());

		parking.findViewById(R.id.parkplatz_merken).performClick();
		// Remembering the spot stores the fix as floats in the app preferences.
		assertEquals(48.2165f, RenverexApp.getPreferences().getFloat("ParkplatzLat", 0), 1e-6);
		assertEquals(16.3955f, RenverexApp.getPreferences().getFloat("ParkplatzLon", 0), 1e-6);
		assertCarAt(map.getOverlays(), 48216500, 16395500);

		lastKnown(fix(48.2000, 16.4100, 10));
		// The reopened screen has a different last known fix but still shows the car at the stored
		// spot.
		parking = openParking();
		map = (MapView) parking.findViewById(R.id.mapview);
		RenverexOverlay car = assertCarAt(map.getOverlays(), 48216500, 16395500);
		parking.findViewById(R.id.parkplatz_anzeigen).performClick();
		assertEquals(48216500, map.getMapCenter().getLatitudeE6(), 1);
		assertEquals(16395500, map.getMapCenter().getLongitudeE6(), 1);
		// The show button centres on the car at zoom 18.
		assertEquals(18, map.getZoomLevel());

		// onTap is protected, so it is called through reflection.
		Method tap = RenverexOverlay.class.getDeclaredMethod("onTap", int.class);
		tap.setAccessible(true);
		assertTrue((Boolean) tap.invoke(car, 0));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's message is the parking text.
		assertEquals(parking.getString(R.string.parkplatz),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}

	private static RenverexOverlay assertCarAt(List<Overlay> overlays, int latE6, int lonE6) {
		// The expected overlays are the my-location overlay first and the car overlay second,
		// holding one item.
		assertEquals(2, overlays.size());
		assertTrue(overlays.get(0) instanceof MyLocationOverlay);
		RenverexOverlay car = (RenverexOverlay) overlays.get(1);
		assertEquals(1, car.size());
		GeoPoint point = car.getItem(0).getPoint();
		assertEquals(latE6, point.getLatitudeE6(), 1);
		assertEquals(lonE6, point.getLongitudeE6(), 1);
		return car;
	}

	@Test
	public void withoutAFixNothingIsStoredUntilAFixArrivesAfterReturning() throws Exception {
		ActivityController<RenverexParking> controller = Robolectric.buildActivity(RenverexParking.class,
				Screens.click(Screens.mainMenu(), R.string.menu_parking)).setup();
		RenverexParking parking = controller.get();
		parking.findViewById(R.id.parkplatz_merken).performClick();
		// Without a fix the click stores nothing and adds no car overlay.
		assertFalse(RenverexApp.getPreferences().contains("ParkplatzLat"));
		assertEquals(1, ((MapView) parking.findViewById(R.id.mapview)).getOverlays().size());

		// A fix sent after pause and resume is then stored by the next click.
		controller.pause().resume();
		LocationManager lm = (LocationManager) parking.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix(48.2165, 16.3955, 10));
		ShadowLooper.idleMainLooper();
		parking.findViewById(R.id.parkplatz_merken).performClick();
		assertEquals(48.2165f, RenverexApp.getPreferences().getFloat("ParkplatzLat", 0), 1e-6);
	}
}
