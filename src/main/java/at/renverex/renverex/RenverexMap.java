/*
 * Shows a map image with a location marker, an accuracy circle and, depending on two boolean
 * intent extras, either one attraction pin or one pin per card store. Positions pass through two
 * matrices: geoToImg turns longitude and latitude into map-image pixels, and the TouchListener
 * matrix turns image pixels into screen pixels. Because of this, every marker is placed from the
 * matrix as it is at call time. The best fix is kept in bestEstimate: onCreate seeds it from last
 * known fixes, and updates requested between onResume and onPause refine it. Tapping a pin opens a
 * dialog whose button starts RenverexDetail with that entry's extras.
 */
package at.renverex.renverex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.renverex.renverex.data.LocationUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class RenverexMap extends RenverexActivity implements LocationListener{

	private ImageView view; 
	private ImageView overlay;
	private ImageView overlayCircle;
	private TouchListener touchListener;
	/**
	 * Best fix so far, or null until some provider delivers one; while null, the location marker
	 * and circle stay hidden.
	 */
	private Location bestEstimate;
	private LocationManager locationManager;
	/**
	 * Takes points as (longitude, latitude), with x first, and yields map-image pixel coordinates.
	 */
	private Matrix geoToImg;
	private boolean cardStores;
	private boolean showAttraktion ;
    
	/**
	 * Half icon sizes in pixels at density 1.5; the marker code scales them by density/1.5 before
	 * offsetting.
	 */
	private static final int cardIconHeightHalf=24;
	private static final int cardIconWidthHalf=24;
    /**
     * Not density-scaled; used both to centre the location icon and as slack in the on-screen
     * test, so an icon partly past an edge still shows.
     */
    private static final int locIconWidthHalf=30;
    private static final int locIconHeightHalf=30;
    /**
     * Pin offset, scaled like the card icon, so the image point falls 15 and 68 scaled pixels
     * inside the pin's top-left corner.
     */
    private static final int pinIconWidthPart=15;
    private static final int pinIconHeightPart=68;
    /**
     * Radius in pixels the accuracy circle is sized against; the drawn size is this times a factor
     * computed per fix.
     */
    private static final int circleIconRadius=100;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pratermap);
		
		// Both extras default to false, so a plain start shows only the location marker.
		cardStores=getIntent().getBooleanExtra("at.renverex.renverex.RenverexMap.cardstores", false);
		
		showAttraktion= getIntent().getBooleanExtra("at.renverex.renverex.RenverexDetail.ShowAttraktion", false);
		// fill lists with content from json file
		try {
			// On a JSON error this only shows a toast and continues, so the marker code runs on
			// whatever the lists hold.
			RenverexApp.fillListsFromJSON();
		} catch (JSONException e) {
			Toast.makeText(this, getString(R.string.error_json), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

		view =(ImageView)findViewById(R.id.pratermap_imageview);
		touchListener = new TouchListener(this, view);
		// limit the map to zoom-out to the original size
		touchListener.setMatrixMinScale();
		// transformation from geocoordinates to image coordinates
		geoToImg = PlanModel.coordinateToPointTransform();
		
		overlay =(ImageView)findViewById(R.id.pratermap_overlay);
		overlayCircle =(ImageView)findViewById(R.id.pratermap_overlay_genauigkeit);
		
		if(view !=null){
			view.setOnTouchListener(touchListener);
		}
		
		// get location manager
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		// try to read location from the last known sources (may be imprecise)
		Location lastLocationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// Either provider may return null; both go to getBetterLocation, which picks the starting
		// estimate.
		Location lastLocationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		
		bestEstimate = LocationUtil.getBetterLocation(lastLocationGPS, lastLocationNetwork);
		// change position of location marker
		updateLocationMarker();
		// With an attraction shown, centering on it happens further down instead, so the map is
		// not first moved to the user's position.
		if(!showAttraktion)
			if(bestEstimate !=null){
				centerMapOnLocation();
			}

		if(cardStores) {
			FrameLayout s = (FrameLayout) findViewById(R.id.map_header);
			s.setVisibility(View.VISIBLE);
			TextView t =(TextView) s.findViewById(R.id.textView1);
			t.setText(R.string.cardstores);
			// Must run after the header setup and after the matrix exists, since pin positions
			// come from touchListener.getMatrix().
			updateRenverexCardMarker();
		}
		if(showAttraktion) {
			FrameLayout s = (FrameLayout) findViewById(R.id.map_header);
			s.setVisibility(View.VISIBLE);
			TextView t =(TextView) s.findViewById(R.id.textView1);
			t.setText(R.string.karte);
			updateAttraktionMarker();
			// Called after the pin is added; it moves the matrix and then calls update(), which
			// redraws the pin at its new screen position.
			centerMapOnAttraktion();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// start requesting location-updates
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 3, this);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 3, this);
	}
	
	private void setDebugLocation(){
		if(bestEstimate!=null){
			bestEstimate.setLatitude(48.21691);
			bestEstimate.setLongitude(16.39847);
			bestEstimate.setAccuracy(20);
		}
	}
	


	@Override
	protected void onPause() {
		// stop requesting location-updates
		locationManager.removeUpdates(this);

		super.onPause();
	}

	public void onClickLogo(View v){
		touchListener.resetMatrix(view);
	}

	@Override
	public void onLocationChanged(Location location) {
		Location oldValue = bestEstimate;
		// The initial center only happens on the first fix (old value null), so later fixes move
		// the marker without scrolling the map.
		bestEstimate = LocationUtil.getBetterLocation(bestEstimate, location);
		updateLocationMarker();
		if(oldValue==null && bestEstimate!=null){
			centerMapOnLocation();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {	}

	@Override
	public void onProviderEnabled(String provider) {	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {	}

// alle Marker updaten
	public void update() {
		// Both card and attraction markers first clear the same AbsoluteLayout, so if both flags
		// were set only the attraction pin would remain.
		updateRenverexCardMarker();
		updateAttraktionMarker();
		updateLocationMarker();
	}

	/**
	 * The X and Y extras are already image pixels: they go only through the screen matrix, not
	 * geoToImg. A missing extra reads as 0, which is the image origin.
	 */
	private void updateAttraktionMarker() {
		if(showAttraktion) {
			AbsoluteLayout absLayout = (AbsoluteLayout)findViewById(R.id.mapAbsoluteLayout);
			absLayout.removeAllViews();
			float x =getIntent().getFloatExtra( RenverexDetail.X,0);
			float y =getIntent().getFloatExtra( RenverexDetail.Y,0);
			float[] pts = new float[]{x, y};
			Matrix imgToScreen = touchListener.getMatrix();
			imgToScreen.mapPoints(pts);
			ImageView cardIcon=new ImageView(this);

			cardIcon.setOnClickListener( new View.OnClickListener(){
				public void onClick(View v){
					AlertDialog.Builder builder = new AlertDialog.Builder(RenverexMap.this);
					Intent i=getIntent();
					builder.setTitle(i.getStringExtra(RenverexDetail.BEZEICHNUNG));
					builder.setMessage(i.getStringExtra(RenverexDetail.KURZBESCHREIBUNG));
					builder.setPositiveButton(R.string.mehr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent detailAttraktion = new Intent(RenverexMap.this,RenverexDetail.class);
							// Copies every extra of the current intent, so the detail screen gets
							// the same entry that set up this pin.
							detailAttraktion.putExtras(getIntent());
							dialog.dismiss();
							startActivity(detailAttraktion);
						}
					});
					// show() returns the dialog, so outside taps can be allowed to cancel it.
					builder.show()
					.setCanceledOnTouchOutside (true);
				}
			});
			cardIcon.setImageResource(R.drawable.pin);

			DisplayMetrics metrics = new DisplayMetrics(); 
			getWindowManager().getDefaultDisplay().getMetrics(metrics); 
			// Scales offsets relative to density 1.5: at density 1.5 the factor is 1 and the pin
			// moves 15 left and 68 up; at density 3.0 the factor is 2, giving 30 and 136.
			float factor = metrics.density/1.5f; 
			AbsoluteLayout.LayoutParams absParams = 
				new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
						AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
						Math.round(pts[0]-(factor*pinIconWidthPart)), Math.round(pts[1]-(factor*pinIconHeightPart)));
			absLayout.addView(cardIcon, absParams);
		}
	}

	/**
	 * Rebuilds one clickable icon per card-store entry at its image position mapped to the screen.
	 */
	private void updateRenverexCardMarker() {
		if(cardStores) {
			AbsoluteLayout absLayout = (AbsoluteLayout)findViewById(R.id.mapAbsoluteLayout);
			absLayout.removeAllViews();
			ArrayList<HashMap<String, Object>> list = RenverexApp.getListcardstores();
			for (final HashMap<String, Object> listItem : list) {

				// Each entry must hold Float values under X and Y in image pixels; a missing value
				// fails on unboxing.
				float[] pts = new float[]{
						(Float)listItem.get("X"), 
						(Float)listItem.get("Y")};
				Matrix imgToScreen = touchListener.getMatrix();
				imgToScreen.mapPoints(pts);
				ImageView cardIcon=new ImageView(this);

				cardIcon.setOnClickListener( new View.OnClickListener(){
					public void onClick(View v){
						AlertDialog.Builder builder = new AlertDialog.Builder(RenverexMap.this);
						builder.setTitle(R.string.cardstore);
						builder.setMessage((String) listItem.get("Bezeichnung"));
						builder.setPositiveButton(R.string.mehr, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Copies the entry into the same extras an attraction uses, so
								// RenverexDetail can show a card store.
								Intent detailAttraktion = new Intent(RenverexMap.this,RenverexDetail.class);
								detailAttraktion.putExtra(RenverexDetail.X, 
										(Float)listItem.get("X"));
								detailAttraktion.putExtra(RenverexDetail.Y,
										(Float)listItem.get("Y"));
								detailAttraktion.putExtra(RenverexDetail.BEZEICHNUNG,
										(String)listItem.get("Bezeichnung"));
								detailAttraktion.putExtra(RenverexDetail.KURZBESCHREIBUNG,
										(String)listItem.get("Kurzbeschreibung"));
								detailAttraktion.putExtra(RenverexDetail.FOTO,
										(String)listItem.get("Foto"));
								detailAttraktion.putExtra(RenverexDetail.LINK,
										(String)listItem.get("Link"));
								detailAttraktion.putExtra(RenverexDetail.VIDEO,
										(String)listItem.get("Video"));
								dialog.dismiss();
								startActivity(detailAttraktion);
							}
						});
						builder.show()
						.setCanceledOnTouchOutside (true);
					}
				});
				cardIcon.setImageResource(R.drawable.icon_renverex_card_stores_small);

				DisplayMetrics metrics = new DisplayMetrics(); 
				getWindowManager().getDefaultDisplay().getMetrics(metrics); 
				float factor = metrics.density/1.5f; 
				AbsoluteLayout.LayoutParams absParams = 
					new AbsoluteLayout.LayoutParams(
							AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
							AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
							Math.round(pts[0]-(factor*cardIconWidthHalf)), Math.round(pts[1]-(factor*cardIconHeightHalf)));
				absLayout.addView(cardIcon, absParams);
			}
		}
	}

	/**
	 * Maps the fix from geo to image to screen, shows the icon if it lands in the view plus 30 px
	 * slack, and adds a circle when the accuracy qualifies.
	 */
	private void updateLocationMarker() {
		if(bestEstimate != null) {
			float[] pts = new float[]{(float) bestEstimate.getLongitude(), (float) bestEstimate.getLatitude()};
			geoToImg.mapPoints(pts);
			Matrix imgToScreen = touchListener.getMatrix();
			imgToScreen.mapPoints(pts);
			// For a 480-pixel-wide view, x = -20 or 500 still shows the icon, while x = -35 hides
			// it.
			if(pts[0] > -locIconWidthHalf && pts[0] < view.getWidth() + locIconWidthHalf &&
					pts[1] > -locIconHeightHalf && pts[1] < view.getHeight() + locIconHeightHalf){
				overlay.setVisibility(View.VISIBLE);
				// The circle is hidden first and only re-shown below, so a fix without usable
				// accuracy never keeps a stale circle.
				overlayCircle.setVisibility(View.GONE);
				if(bestEstimate.hasAccuracy()){
					float meterRadius = bestEstimate.getAccuracy();
					// The circle is only shown for accuracies above 0 and below 1000 m.
					if(meterRadius > 0 && meterRadius < 1000){
						overlayCircle.setVisibility(View.VISIBLE);
						// get radius in pixels on the current image size
						float radiusImgPx = meterRadius/PlanModel.metersPerPixel();
						float radiusFaktor = radiusImgPx / circleIconRadius;
						
						// zoom image has same factor as circle icon
						float[] values = new float[9];
						imgToScreen.getValues(values);
						// Only the horizontal scale is read and used as the zoom for both circle
						// dimensions.
						float zoom = values[Matrix.MSCALE_X];
						radiusFaktor = radiusFaktor*zoom;
						
						AbsoluteLayout.LayoutParams circleParams = 
							new AbsoluteLayout.LayoutParams(Math.round(circleIconRadius*radiusFaktor*2), 
									Math.round(circleIconRadius*radiusFaktor*2), 
									Math.round(pts[0] - circleIconRadius*radiusFaktor), 
									Math.round(pts[1] - circleIconRadius*radiusFaktor));
						overlayCircle.setLayoutParams(circleParams);
					}
				}
				AbsoluteLayout.LayoutParams imageParams = 
					new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
							AbsoluteLayout.LayoutParams.WRAP_CONTENT, Math.round(pts[0]-locIconWidthHalf), Math.round(pts[1]-locIconHeightHalf));
				overlay.setLayoutParams(imageParams);
			}else{
				overlay.setVisibility(View.GONE);
				overlayCircle.setVisibility(View.GONE);
			}
		}else{
			overlay.setVisibility(View.GONE);
			overlayCircle.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows a cancelable dialog that has only a title.
	 */
	public void myLocation(View v){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(RenverexMap.this);
			builder.setTitle(R.string.menu_map_mylocation);
			builder.show()
			.setCanceledOnTouchOutside (true);
		
	}
	
	public void onClickInfoButton(View v){
		// Opened through ACTION_VIEW, so whichever app handles web addresses shows it.
		Uri url = Uri.parse("http://www.pratercard.at/");
		
	    Intent i = new Intent(Intent.ACTION_VIEW, url);
	    startActivity(i);
		
	}
	
	
	
	/**
	 * Moves the map so the current fix sits in the middle of the view, but only when the fix falls
	 * inside the map image.
	 */
	public void centerMapOnLocation(){
		if(bestEstimate!=null){
			float[] pcs = new float[]{(float) bestEstimate.getLongitude(), (float) bestEstimate.getLatitude()};
			geoToImg.mapPoints(pcs);
			// only center if the location lies within the map image
			if(pcs[0] > 0 && pcs[0] < PlanModel.imageWidth && pcs[1] > 0 && pcs[1] < PlanModel.imageHeight){
				float height = view.getHeight();
				float width = view.getWidth();
				// A height of 0 means the view has no size yet, so display size is used instead,
				// minus fixed 75 and 38 pixels in height.
				if(height == 0){
					DisplayMetrics metrics = new DisplayMetrics(); 
					getWindowManager().getDefaultDisplay().getMetrics(metrics); 
					height = metrics.heightPixels - 75 - 38;
					width = metrics.widthPixels;
				}
				Matrix m = touchListener.getMatrix();
				m.mapPoints(pcs);
				// Example: a point at screen (500, 300) in a 480x800 view gives moveTo(-260, 100),
				// i.e. the negated position plus half the view size.
				touchListener.moveTo(-pcs[0]+width/2, -pcs[1]+height/2);
				// update location marker
				updateLocationMarker();
			}
		}
	}
	/**
	 * Same centering as for the location, but on the X and Y extras in image pixels, with no
	 * bounds check; missing extras center on the image origin.
	 */
	public void centerMapOnAttraktion(){
		float[] pcs = new float[2];
		pcs[0]=getIntent().getFloatExtra( RenverexDetail.X,0);
		pcs[1]=getIntent().getFloatExtra( RenverexDetail.Y,0);
			float height = view.getHeight();
			float width = view.getWidth();
			if(height == 0){
				DisplayMetrics metrics = new DisplayMetrics(); 
				getWindowManager().getDefaultDisplay().getMetrics(metrics); 
				height = metrics.heightPixels - 75 - 38;
				width = metrics.widthPixels;
			}
			Matrix m = touchListener.getMatrix();
			m.mapPoints(pcs);
			touchListener.moveTo(-pcs[0]+width/2, -pcs[1]+height/2);
			// update all markers
			update();
		}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.pratermap, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;
		switch(item.getItemId()){
			// Re-centers only when a fix exists inside the map image; otherwise nothing moves, yet
			// the item still counts as handled.
			case R.id.menu_map_mylocation:
				// center map on current location
				centerMapOnLocation();
				returnValue = true;
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

}
