/*
 * Robolectric tests for the plan screen. They check that the position marker and the accuracy
 * circle follow a simulated GPS fix through a drag, a pinch, a reset and the my-location menu.
 * They also cover the markers for card stores and for a detail's place, the PlanModel coordinate
 * transform, and how LocationUtil picks a fix. The helpers turn image or geo points into screen
 * points through the image view's current matrix, so every assertion follows whatever matrix
 * TouchListener has applied.
 */
package at.renverex.renverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import at.renverex.renverex.data.LocationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import webstandin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	private static final double LAT = 48.21691, LON = 16.39847;

	/**
	 * Maps the given image point into screen pixels in place and returns that same array.
	 */
	private static float[] onScreen(RenverexMap map, float... imagePoint) {
		((ImageView) map.findViewById(R.id.pratermap_imageview)).getImageMatrix().mapPoints(imagePoint);
		return imagePoint;
	}

	private static float[] geoOnScreen(RenverexMap map, double lat, double lon) {
		// Longitude goes first because it is the x coordinate of the plan transform.
		float[] pts = { (float) lon, (float) lat };
		PlanModel.coordinateToPointTransform().mapPoints(pts);
		return onScreen(map, pts);
	}

	private static void assertMarkerAt(RenverexMap map, float[] screen) {
		View marker = map.findViewById(R.id.pratermap_overlay);
		assertEquals(View.VISIBLE, marker.getVisibility());
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) marker.getLayoutParams();
		// The marker's top-left is expected 30 px left of and above the screen point, rounded.
		assertEquals(Math.round(screen[0] - 30), params.x);
		assertEquals(Math.round(screen[1] - 30), params.y);
	}

	private static void touch(RenverexMap map, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		// Pointer ids run 0..count-1 in the order the coordinates are given, so index 0 is the
		// first pair.
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The event is dispatched to the plan's image view itself, so it goes through the touch
		// listener on that view.
		map.findViewById(R.id.pratermap_imageview).dispatchTouchEvent(
				MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static float scale(RenverexMap map) {
		float[] values = new float[9];
		((ImageView) map.findViewById(R.id.pratermap_imageview)).getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Test
	public void planFollowsPositionDragPinchLogoAndMenu() throws Exception {
		RenverexMap map = NavigatorTest.navigatorTab(2);
		LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(ParkingTest.fix(LAT, LON, 20));
		ShadowLooper.idleMainLooper();
		View plan = map.findViewById(R.id.pratermap_imageview);
		float[] at = geoOnScreen(map, LAT, LON);
		// A fresh fix ends up horizontally centred on the plan, within 1 px.
		assertEquals(plan.getWidth() / 2f, at[0], 1);
		assertMarkerAt(map, at);
		View circle = map.findViewById(R.id.pratermap_overlay_genauigkeit);
		assertEquals(View.VISIBLE, circle.getVisibility());
		// The circle's width is the diameter in plan pixels: twice the 20 m accuracy divided by
		// metres per pixel.
		assertEquals(Math.round(2 * 20 / PlanModel.metersPerPixel()), circle.getLayoutParams().width);

		touch(map, MotionEvent.ACTION_DOWN, 100, 100);
		touch(map, MotionEvent.ACTION_MOVE, 140, 70);
		touch(map, MotionEvent.ACTION_UP, 140, 70);
		// The drag from (100,100) to (140,70) moves the fix 40 px to the right.
		assertEquals(at[0] + 40, geoOnScreen(map, LAT, LON)[0], 0.01);
		assertMarkerAt(map, geoOnScreen(map, LAT, LON));

		Matrix screenToImage = new Matrix();
		((ImageView) plan).getImageMatrix().invert(screenToImage);
		float[] mid = { 150, 100 };
		// The image point under the future fingers' midpoint (150,100) is found before zooming, so
		// the test can check later that it stays under the midpoint.
		screenToImage.mapPoints(mid);
		touch(map, MotionEvent.ACTION_DOWN, 100, 100);
		// The second pointer, index 1, goes down 100 px right of the first one.
		touch(map, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
		touch(map, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
		// The spacing grows from 100 to 200 px, so the scale doubles.
		assertEquals(2, scale(map), 0.001);
		// the plan zooms about the fingers' midpoint
		assertEquals(150, onScreen(map, mid)[0], 0.01);
		assertMarkerAt(map, geoOnScreen(map, LAT, LON));
		// At scale 2 the circle is twice as wide as before.
		assertEquals(Math.round(4 * 20 / PlanModel.metersPerPixel()), circle.getLayoutParams().width);
		// pinching in never goes below the first scale
		touch(map, MotionEvent.ACTION_MOVE, 140, 100, 160, 100);
		assertEquals(1, scale(map), 0.001);
		touch(map, MotionEvent.ACTION_UP, 140, 100);

		Screens.click(map, R.string.karte);
		// The map button puts the plan back to the identity matrix.
		assertTrue(((ImageView) plan).getImageMatrix().isIdentity());
		// the fix now lies right of the screen
		assertEquals(View.GONE, map.findViewById(R.id.pratermap_overlay).getVisibility());

		// Clicking the view labelled with the my-location text opens a dialog with that title; the
		// options-menu item then centres the fix on both axes.
		Screens.click(map, R.string.menu_map_mylocation);
		assertEquals(map.getString(R.string.menu_map_mylocation), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		assertTrue(shadowOf(map).clickMenuItem(R.id.menu_map_mylocation));
		assertEquals(plan.getWidth() / 2f, geoOnScreen(map, LAT, LON)[0], 1);
		assertEquals(plan.getHeight() / 2f, geoOnScreen(map, LAT, LON)[1], 1);

		// The clock moves on two seconds before a second fix arrives at other coordinates; after
		// that fix both the marker and the circle stay hidden.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		shadowOf(lm).simulateLocation(ParkingTest.fix(48.30, 16.50, 5));
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, map.findViewById(R.id.pratermap_overlay).getVisibility());
		assertEquals(View.GONE, circle.getVisibility());
	}

	@Test
	public void positionIsFollowedAgainAfterReturningToThePlan() throws Exception {
		ActivityController<RenverexMap> plan = Robolectric.buildActivity(RenverexMap.class,
				Screens.click(Screens.mainMenu(), R.string.menu_card_stores)).setup();
		// The screen goes through a full stop and restart before the fix arrives, so the check is
		// that fixes still reach the marker after that cycle.
		plan.pause().stop().restart().resume();
		LocationManager lm = (LocationManager) plan.get().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(ParkingTest.fix(LAT, LON, 20));
		ShadowLooper.idleMainLooper();
		assertMarkerAt(plan.get(), geoOnScreen(plan.get(), LAT, LON));
	}

	private static Intent tapAndMore(RenverexMap map, View marker) {
		// Taps a marker, confirms its dialog with the positive button, and returns the activity
		// that the confirmation started.
		marker.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(map).getNextStartedActivity();
	}

	@Test
	public void cardStoresShowOneMarkerPerStoreLeadingToItsDetail() throws Exception {
		RenverexMap map = Screens.open(Screens.click(Screens.mainMenu(), R.string.menu_card_stores));
		assertEquals(View.VISIBLE, map.findViewById(R.id.map_header).getVisibility());
		assertEquals(map.getString(R.string.cardstores), ((TextView) map.findViewById(R.id.textView1)).getText().toString());
		AbsoluteLayout markers = (AbsoluteLayout) map.findViewById(R.id.mapAbsoluteLayout);
		// One child view per card store, two in this data set.
		assertEquals(2, markers.getChildCount());
		assertEquals("http://www.pratercard.at/", Screens.click(map, map.findViewById(R.id.cardInfoButton)).getDataString());
		// The second marker opens the detail of its store.
		Intent detail = tapAndMore(map, markers.getChildAt(1));
		Screens.assertStarts(RenverexDetail.class, detail);
		assertEquals("Schweizerhaus", detail.getStringExtra(RenverexDetail.BEZEICHNUNG));
	}

	@Test
	public void detailMapButtonPinsAndCentresThePlace() throws Exception {
		Intent detailIntent = NavigatorTest.rowIntent(false, 0);
		WebStandIn web = Screens.serveWeb("stubs/web/files");
		try {
			RenverexDetail detail = Screens.open(detailIntent);
			RenverexMap map = Screens.open(Screens.click(detail, R.string.praterdetail_mapbutton));
			assertEquals(map.getString(R.string.karte), ((TextView) map.findViewById(R.id.textView1)).getText().toString());
			AbsoluteLayout markers = (AbsoluteLayout) map.findViewById(R.id.mapAbsoluteLayout);
			assertEquals(1, markers.getChildCount());
			// The detail intent's X and Y are plan image coordinates; -1 only marks an extra that
			// is missing.
			float[] place = onScreen(map, detailIntent.getFloatExtra(RenverexDetail.X, -1), detailIntent.getFloatExtra(RenverexDetail.Y, -1));
			assertEquals(map.findViewById(R.id.pratermap_imageview).getWidth() / 2f, place[0], 1);
			AbsoluteLayout.LayoutParams pin = (AbsoluteLayout.LayoutParams) markers.getChildAt(0).getLayoutParams();
			// The pin's top sits 68 px times density/1.5 above the place; at density 1.5 that is
			// exactly 68 px.
			assertEquals(Math.round(place[1] - 68 * map.getResources().getDisplayMetrics().density / 1.5f), pin.y);
			Intent again = tapAndMore(map, markers.getChildAt(0));
			Screens.assertStarts(RenverexDetail.class, again);
			assertEquals("Riesenrad", again.getStringExtra(RenverexDetail.BEZEICHNUNG));
		} finally {
			web.stop();
		}
	}

	@Test
	public void planModelMapsAKnownCoordinateOntoThePlan() {
		float[] pts = { (float) LON, (float) LAT };
		PlanModel.coordinateToPointTransform().mapPoints(pts);
		// The expected plan pixel and metre-per-pixel values are fixed reference figures for this
		// coordinate.
		assertEquals(684.1, pts[0], 1);
		assertEquals(505.2, pts[1], 1);
		assertEquals(0.521, PlanModel.metersPerPixel(), 0.005);
	}

	@Test
	public void locationUtilKeepsTheFixWithLessUncertainty() {
		Location fine = ParkingTest.fix(LAT, LON, 10);
		Location coarse = ParkingTest.fix(LAT, LON, 30);
		// With no fixes the result is null; with no current fix the new one is taken.
		assertNull(LocationUtil.getBetterLocation(null, null));
		assertSame(coarse, LocationUtil.getBetterLocation(null, coarse));
		assertSame(fine, LocationUtil.getBetterLocation(coarse, fine));
		assertSame(fine, LocationUtil.getBetterLocation(fine, coarse));
		// an old fix has grown by walking speed: 10 m plus 0.28 m/s for 100 s
		fine.setTime(System.currentTimeMillis() - 100000);
		// The aged fix reaches 38 m, more than the coarse fix's 30 m.
		assertSame(coarse, LocationUtil.getBetterLocation(fine, coarse));
		Location noAccuracy = ParkingTest.fix(LAT, LON, 0);
		noAccuracy.removeAccuracy();
		// A fix without an accuracy loses to one that has an accuracy.
		assertSame(coarse, LocationUtil.getBetterLocation(noAccuracy, coarse));
		// on a tie the current fix stays
		Location twin = ParkingTest.fix(LAT, LON, 30);
		twin.setTime(coarse.getTime());
		assertSame(coarse, LocationUtil.getBetterLocation(coarse, twin));
	}
}
