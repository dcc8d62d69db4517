/*
 * List screen that hands its layout to TamtListActivity and adds a home button and a 32-bit window
 * format.
 */
package at.renverex.renverex;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class RenverexNews extends TamtListActivity {

	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the field already holds this layout while the base
		// onCreate runs.
		this.layoutResource = R.layout.praternews;
		super.onCreate(savedInstanceState);
	}
	
	public void loadHome(View v){
		Intent intent = new Intent(this, Renverex.class);
		// CLEAR_TOP reuses a running Renverex and closes the screens above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}
	// use a 32-bit window format
		@Override
		public void onAttachedToWindow() {
			super.onAttachedToWindow();
			Window window = getWindow();
			window.setFormat(PixelFormat.RGBA_8888);
		}
	
	

}
