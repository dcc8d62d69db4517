package at.renverex.renverex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * <b>Main entry point for the Renverex application</b><br/>
 * 
 * 
 */
public class Renverex extends RenverexActivity
{

	public static final String TAG	= "Renverex";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	/**
	 * Launches the {@link RenverexTabActivity}
	 * 
	 * @param v
	 */
	public void startNavigator(View v)
	{
		Intent intent = new Intent(this, RenverexTabActivity.class);
		startActivity(intent);
	}

	/**
	 * Launches the {@link RenverexMap} and sets the attribute that displays all
	 * card stores
	 * 
	 * @param v
	 */
	public void startCardStores(View v)
	{
		Intent intent = new Intent(this, RenverexMap.class);
		// The extra key is a plain string, so it must stay identical to the key the receiving
		// activity reads.
		intent.putExtra("at.renverex.renverex.RenverexMap.cardstores", true);
		startActivity(intent);
	}

	/**
	 * Launches the {@link RenverexWetter}
	 * 
	 * @param v
	 */
	public void startWetter(View v)
	{
		Intent intent = new Intent(this, RenverexWetter.class);
		startActivity(intent);
	}

	/**
	 * Launches the {@link RenverexInfo}, displaying additional information
	 * 
	 * @param v
	 */
	public void startInfo(View v)
	{
		Intent intent = new Intent(this, RenverexInfo.class);
		// RenverexInfo loads the page from this "URL" extra. No "TITLE" extra is sent, so its layout
		// keeps the default title.
		intent.putExtra("at.renverex.renverex.URL", "http://mobile-web.example/app/info.html");
		startActivity(intent);
	}

	/**
	 * Launches the {@link RenverexNews}
	 * 
	 * @param v
	 */
	public void startNews(View v)
	{
		Intent intent = new Intent(this, RenverexNews.class);
		startActivity(intent);
	}

	/**
	 * Launches the {@link RenverexParking}
	 * 
	 * @param v
	 */
	public void startParking(View v)
	{
		Intent intent = new Intent(this, RenverexParking.class);
		startActivity(intent);
	}

	/**
	 * Starts Maps application
	 */
	public void startMaps(View v)
	{
		// daddr sets the directions destination. ACTION_VIEW lets the system choose a maps app or
		// a browser to handle the URI.
		Uri uri = Uri.parse("http://maps.google.com/maps?daddr=Beispielstra\u00dfe, 1020 Wien");
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

}
