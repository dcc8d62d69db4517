/*
 * Displays a web page in a WebView, taking the address from the URL extra and an optional heading
 * from the TITLE extra.
 */
package at.renverex.renverex;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * <b>Shows additional information on the Renverex in a webview</b>
 * 
 * 
 */
public class RenverexInfo extends RenverexActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.praterinfo);
		Intent intent = getIntent();
		String title = intent.getStringExtra("at.renverex.renverex.TITLE");
		// A missing or empty title keeps the text the layout gives textView1.
		if ((title != null) && (title.length() > 0))
		{
			TextView tv = (TextView) this.findViewById(R.id.textView1);
			tv.setText(title);
		}

		WebView webview = (WebView) this.findViewById(R.id.praterinfo_webview);
		// SINGLE_COLUMN asks the WebView to fit content to the screen width.
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.loadUrl(intent.getStringExtra("at.renverex.renverex.URL"));
	}
}
