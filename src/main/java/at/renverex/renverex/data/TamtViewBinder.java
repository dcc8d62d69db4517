package at.renverex.renverex.data;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

/**
 * @Description TamtViewBinder is a customization for SimpleAdapter to load bitmaps
 * associated with view
 */
public class TamtViewBinder implements SimpleAdapter.ViewBinder {

    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        boolean result = false;
	    if (view instanceof ImageView) {
	        ImageView imageView = (ImageView)view;
	        // Only the memory cache and disk are consulted, never the network; on a miss the view
	        // is cleared, so a recycled row shows no earlier item's image.
	        Bitmap bitmap = DataUtil.getLocalBitmap(textRepresentation);
	        if (bitmap != null) {
	            imageView.setImageBitmap(bitmap);
	        } else {
	            imageView.setImageDrawable(null);
	        }
	        // Returning true tells SimpleAdapter the ImageView is handled; other views get its
	        // default binding.
	        result = true;
	    }
	    return result;
	}

}
