/*
 * Holds map items for an ItemizedOverlay from the maps library. The base class reads them back
 * through size() and createItem(), and onTap maps the index of a tapped item back to that item so
 * its title and snippet can be shown in a dialog.
 */
package at.renverex.renverex.data;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Map overlay over the items added to it, all drawn with one marker. A tap on an item shows its
 * title and snippet in a dialog.
 */
public class RenverexOverlay extends ItemizedOverlay<OverlayItem> {

	private final ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();
	private final Context ctx;

	public RenverexOverlay(Drawable defaultMarker, Context context) {
		// Each item's point sits at the bottom centre of the marker.
		super(boundCenterBottom(defaultMarker));
		this.ctx = context;
	}

	public void addOverlay(OverlayItem overlay) {
		overlays.add(overlay);
		// populate() has to follow every add so that the base class reads the new size and items.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		OverlayItem item = overlays.get(index);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(item.getTitle());
		builder.setMessage(item.getSnippet());
		builder.show();
		return true;
	}
}
