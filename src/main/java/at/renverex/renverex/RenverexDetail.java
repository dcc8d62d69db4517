/*
 * Shows one place record received as intent extras: its name, short text, optional web and video
 * links that open through ACTION_VIEW, and a picture. If DataUtil has a local bitmap for the photo
 * URL, it is shown directly. Otherwise the bundled thumbnail is shown at once, and a background
 * task fetches the full image and swaps it in. onPause cancels that task, and startDetailMap
 * forwards every received extra to RenverexMap.
 */
package at.renverex.renverex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.renverex.renverex.data.DataUtil;

public class RenverexDetail extends RenverexActivity
{
	/**
	 * Each extra key is the package name plus a suffix, e.g. X becomes "at.renverex.renverex.X".
	 */
	public static final String						X						= RenverexDetail.class.getPackage().getName() + ".X";
	public static final String						Y						= RenverexDetail.class.getPackage().getName() + ".Y";
	public static final String						BEZEICHNUNG				= RenverexDetail.class.getPackage().getName() + ".Bezeichnung";
	public static final String						KURZBESCHREIBUNG		= RenverexDetail.class.getPackage().getName() + ".Kurzbeschreibung";
	public static final String						FOTO					= RenverexDetail.class.getPackage().getName() + ".FOTO";
	public static final String						LINK					= RenverexDetail.class.getPackage().getName() + ".LINK";
	public static final String						VIDEO					= RenverexDetail.class.getPackage().getName() + ".VIDEO";

	private AsyncTask<String, Void, Bitmap>	highResDownloader;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.praterdetail);
		// Get all the views
		TextView name = (TextView) findViewById(R.id.praterdetail_name);
		TextView beschreibung = (TextView) findViewById(R.id.praterdetail_beschreibung);
		TextView link = (TextView) findViewById(R.id.praterdetail_link);
		LinearLayout linkLinearLayout = (LinearLayout) findViewById(R.id.praterdetail_link_layout);
		TextView video = (TextView) findViewById(R.id.praterdetail_video);
		LinearLayout videoLinearLayout = (LinearLayout) findViewById(R.id.praterdetail_video_layout);
		final ImageView bild = (ImageView) findViewById(R.id.praterdetail_imageview);
		Intent intent = getIntent();
		// Fill all the views with our stuff
		name.setText(intent.getStringExtra(BEZEICHNUNG));
		beschreibung.setText(intent.getStringExtra(KURZBESCHREIBUNG));
		final String linkStr = intent.getStringExtra(LINK);
		// A null or empty link leaves the link row as the layout defines it. Only a non-empty
		// string makes the row visible and clickable.
		if ((linkStr != null) && (linkStr.length() > 0))
		{
			linkLinearLayout.setVisibility(View.VISIBLE);
			link.setText(linkStr);
			link.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkStr));
					startActivity(intent);
				}
			});
		}
		final String videoStr = intent.getStringExtra(VIDEO);
		if ((videoStr != null) && (videoStr.length() > 0))
		{
			// Any URL containing "youtube" gets the youtube string resource as its label instead
			// of the raw text. The click still opens the full URL.
			if (videoStr.contains("youtube"))
			{
				video.setText(R.string.youtube);
			}
			else
			{
				video.setText(videoStr);
			}
			videoLinearLayout.setVisibility(View.VISIBLE);
			video.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoStr));
					startActivity(intent);
				}
			});
		}
		final String foto = intent.getStringExtra(FOTO);
		final String url = DataUtil.getBitmapUrl(foto);
		Bitmap highres = DataUtil.getLocalBitmap(url);
		if (highres != null) {
			bild.setImageBitmap(highres);
		} else {
			// Fallback drawable named "thumb_" plus the FOTO value, so FOTO "abc" looks up
			// thumb_abc. getIdentifier returns 0 when no such drawable exists.
			int id = getResources().getIdentifier("thumb_" + foto, "drawable", this.getPackageName());
			bild.setImageResource(id);
			highResDownloader = new AsyncTask<String, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(String... url) {
					// Runs off the UI thread, so the fetch does not block the screen. url[0] is
					// the single argument passed to execute.
					return DataUtil.getBitmap(url[0]);
				}
				@Override
				protected void onPostExecute(Bitmap bitmap) {
					// This runs on the UI thread. If the download yields null, the thumbnail stays.
					if (bitmap != null) {
						bild.setImageBitmap(bitmap);
					}
				}
			};
			highResDownloader.execute(url);
		}
		
	}

	/**
	 * Called when the user wants to show the current place on the map
	 * 
	 * @param v
	 */
	public void startDetailMap(View v)
	{
		Intent intent = new Intent(this, RenverexMap.class);
		// putExtras copies everything received, including the X and Y coordinates, so the map can
		// place this record.
		intent.putExtras(this.getIntent()); // Pass through the content of our intent (which contains all the parameters
											// we received anyway)
		intent.putExtra("at.renverex.renverex.RenverexDetail.ShowAttraktion", true);
		startActivity(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// highResDownloader stays null when the local bitmap was found, hence the check. After
		// cancel, onPostExecute is not called, so no image is set on a paused screen.
		if (highResDownloader != null) {
			highResDownloader.cancel(true);
		}
	}

}
