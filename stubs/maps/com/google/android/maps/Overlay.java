// Stand-in for the Google Maps add-on's Overlay: something a MapView holds; it draws nothing.
package com.google.android.maps;

public abstract class Overlay {
}
