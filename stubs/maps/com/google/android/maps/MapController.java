// Stand-in for the Google Maps add-on's MapController: moves the stand-in MapView's centre and
// zoom at once, without animation.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/**
	 * The level is stored unclamped, unlike the add-on, which keeps zoom within its valid range.
	 */
	public int setZoom(int zoomLevel) {
		mapView.zoom = zoomLevel;
		return zoomLevel;
	}
}
