package at.renverex.renverex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.Window;

public class RenverexActivity extends Activity {
	@Override
	public void onAttachedToWindow() {
	  super.onAttachedToWindow();
	  Window window = getWindow();
	  // Requests a 32-bit window format for this and every subclassed activity.
	  window.setFormat(PixelFormat.RGBA_8888);
	}
	// Add this handler to all "home" buttons
	public void loadHome(View v) {
	  Intent i = new Intent(this, Renverex.class);
	  // If Renverex is already on the back stack, the activities above it are finished instead of a
	  // second copy being stacked.
	  i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  startActivity(i);
	  // This must follow startActivity so the slide animation applies to that transition.
	  overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}
}
