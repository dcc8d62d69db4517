/*
 * Shows a list of news items and opens the tapped item's URL in RenverexInfo. onCreate reuses the
 * list held by RenverexApp when it has entries; otherwise FeedDownloader downloads and SAX-parses
 * the feed off the main thread and passes the result to setAdapter. The parse also yields
 * thumbnail URLs, which ThumbsDownloader hands to DataUtil.getBitmap one at a time, refreshing the
 * adapter after each. onPause cancels both tasks, and the list field is shared by the cached path,
 * the parser handler and the adapter.
 */
package at.renverex.renverex;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import at.renverex.renverex.data.DataUtil;
import at.renverex.renverex.data.TamtHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class TamtListActivity extends ListActivity {
	
	private static final String FEED_URL = "http://news.example/en/apps/26/feeds/80/feed.xml";

	protected SimpleAdapter adapter;
	private ArrayList <HashMap<String, Object>> list = null;
	protected int layoutResource;
	protected ListView listView;
	protected FeedDownloader feedDownloader;
	protected ThumbsDownloader thumbsDownloader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(layoutResource);
		listView = getListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter item is the map the parser produced, so its "url" entry is what the
				// detail screen receives; a missing key gives a null extra.
				HashMap<String, Object> item = (HashMap<String, Object>)adapter.getItem(position);
				Intent intent = new Intent(TamtListActivity.this, RenverexInfo.class);
				intent.putExtra("at.renverex.renverex.URL", (String)item.get("url"));
				intent.putExtra("at.renverex.renverex.TITLE", getString(R.string.news));
				startActivity(intent);
			}
			
		});
		
		list = RenverexApp.getTamtList();
		// An empty cached list counts as no list, so the feed is downloaded again.
		if(list != null && !list.isEmpty()) {
			setAdapter(list);
		} else  {
			feedDownloader = new FeedDownloader();
			feedDownloader.execute(FEED_URL);
		}
		
	}
	
	@Override
	protected void onPause()
	{
		if(feedDownloader !=  null)
		{
			feedDownloader.cancel(true);
		}
		if(thumbsDownloader != null)
		{
			thumbsDownloader.cancel(true);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A feed download that onPause cancelled before its list was shown starts again.
		if(adapter == null && feedDownloader != null && feedDownloader.isCancelled()) {
			feedDownloader = new FeedDownloader();
			feedDownloader.execute(FEED_URL);
		}
	}

	/**
	 * The from and to arrays pair by index: "textfield" fills tamtName, "textarea" fills tamtText
	 * and "image" fills tamtThumbnail.
	 */
	private void setAdapter(ArrayList<HashMap<String, Object>> list) {
		adapter = new TamtAdapter(this,
				list,
				R.layout.tamt_list_item, 
				new String[] {
						"textfield",
						"textarea",
						"image"
				},
				new int[] {
						R.id.tamtName,
						R.id.tamtText,
						R.id.tamtThumbnail
				});
		listView.setAdapter(adapter);
	}
	
	private class FeedDownloader extends AsyncTask<String, Void, ArrayList<HashMap<String, Object>>>{

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(String... sUrl) {
			try {
				URL url = new URL(sUrl[0]);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp;
				sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// the downloaded feed must not pull in external entities
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// The handler receives the list field as onCreate left it, which is either null or
				// the empty cached list.
				TamtHandler handler = new TamtHandler(list);
				xr.setContentHandler(handler);
				InputStream in = url.openStream();
				try {
					xr.parse(new InputSource(in));
				} finally {
					in.close();
				}
				// Thumbnails are fetched in a separate task, so the list can be shown while they
				// are still downloading; only the URLs that DataUtil selects from the handler's
				// thumbnail list are fetched.
				String dlUrls[] = DataUtil.getBitmapsToDownload(handler.getThumbList());
				thumbsDownloader = new ThumbsDownloader();
				thumbsDownloader.execute(dlUrls);
				return handler.getList();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			// Any parse or network failure ends here with null, so onPostExecute leaves the screen
			// without an adapter.
			return null;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result)
		{
			// A null result keeps the current list and adapter as they were.
			if(result != null)
			{
				list = result;
				setAdapter(list);
			}
		}
	}
	
	private class ThumbsDownloader extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... sUrls) {
			for(String curUrl:sUrls)
			{
				DataUtil.getBitmap(curUrl);
				// One progress call per URL lets the visible rows redraw after each
				// DataUtil.getBitmap call rather than only at the end.
				publishProgress();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
		}
		
		@Override
		protected void onProgressUpdate(Void... str)
		{
			// Before the feed's list is shown there is no adapter yet; it shows the thumbnails then.
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

}
