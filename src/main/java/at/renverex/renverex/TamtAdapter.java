/*
 * Extends the standard map-backed list adapter so every instance binds its row views through a
 * TamtViewBinder, installed once in the constructor.
 */
package at.renverex.renverex;

import android.content.Context;
import android.widget.SimpleAdapter;

import at.renverex.renverex.data.TamtViewBinder;

import java.util.ArrayList;
import java.util.HashMap;

public class TamtAdapter extends SimpleAdapter {

	public TamtAdapter(Context ctx, ArrayList<HashMap<String, Object>> list, int resource,
			String[] from,
			int[] to)
	{
		super(ctx, list, resource, from, to);
		setViewBinder(new TamtViewBinder());
	}

}
