/*
 * Builds a tab host with three image tabs, two list screens and one map, and opens on the map.
 */
package at.renverex.renverex;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TabHost;

@SuppressWarnings("deprecation")

public class RenverexTabActivity extends TabActivity {
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renverex_tab_layout);
		
		TabHost tabHost = getTabHost();
		Intent intent;
		TabHost.TabSpec spec;
		
		intent = new Intent().setClass(this, RenverexList.class);
		ImageView i1=new ImageView(this);
		i1.setImageResource(R.drawable.tab_attraktionen_selector);
		spec = tabHost.newTabSpec("praterlist").setIndicator(i1).setContent(intent);
		tabHost.addTab(spec);

			
		// The same list activity as the first tab; only this boolean extra set to true sets it
		// apart.
		intent = new Intent().setClass(this, RenverexList.class);
		intent.putExtra("at.renverex.renverex.Gastro", true);
		ImageView i2=new ImageView(this);
		i2.setImageResource(R.drawable.tab_restaurants_selector);
		spec = tabHost.newTabSpec("pratergastro").setIndicator(i2).setContent(intent);
		tabHost.addTab(spec);

			
		
		intent = new Intent().setClass(this, RenverexMap.class);
		// Set to false, so the map tab shows no card-store pins.
		intent.putExtra("at.renverex.renverex.RenverexMap.cardstores", false);
		ImageView i3=new ImageView(this);
		i3.setImageResource(R.drawable.tab_karte_selector);
		spec = tabHost.newTabSpec("pratermap").setIndicator(i3).setContent(intent);
		tabHost.addTab(spec);

			
		// Index 2 is the third tab added, the map.
		tabHost.setCurrentTab(2);
	}

	
}
