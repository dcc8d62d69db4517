package at.renverex.renverex;

import android.os.Bundle;

/**
 * Only sets the praterwetter layout on top of RenverexActivity.
 */
public class RenverexWetter extends RenverexActivity {

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.praterwetter);
	}

}
