package at.renverex.renverex;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A SimpleAdapter whose image column holds a photo name, which is resolved to a bundled thumbnail
 * drawable.
 */
public class RenverexListAdapter extends SimpleAdapter {
	Context ctx;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The context where the View associated with this SimpleAdapter is running
	 * @param data
	 *            A List of Maps. Each entry in the List corresponds to one row in the list. The Maps contain the data
	 *            for each row, and should include all the entries specified in "from"
	 * @param resource
	 *            Resource identifier of a view layout that defines the views for this list item. The layout file should
	 *            include at least those named views defined in "to"
	 * @param from
	 *            A list of column names that will be added to the Map associated with each item.
	 * @param to
	 *            The views that should display column in the "from" parameter. These should all be TextViews. The first
	 *            N views in this list are given the values of the first N columns in the from parameter.
	 */
	public RenverexListAdapter(Context context, ArrayList<HashMap<String, Object>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.ctx = context;
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// SimpleAdapter calls this for String data bound to an ImageView. The value becomes the
		// resource name "thumb_" + value, and the id is 0 if no such drawable exists.
		int id = ctx.getResources().getIdentifier("thumb_" + value, "drawable", ctx.getPackageName());
		// The int overload shows the image by resource id.
		super.setViewImage(v, id);
	}

}
