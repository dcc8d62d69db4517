package at.renverex.renverex;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.location.Location;

/**
 * Maps longitude/latitude onto pixel positions of a plan image that is rotated by a fixed angle.
 * In each PointF, x holds longitude and y holds latitude.
 */
public class PlanModel {
	// Breitegrad = Latitude 
	
	private static final PointF bottomLeftCoordinate = new PointF(
			16.3923f,
			48.21118f);
	
	private static final PointF topRightCoordinate = new PointF(
			16.40745f,
			48.21806f);
	
	private static final PointF realOriginPoint = new PointF(
			0,
			253.5f);
	
	private static final float unrotatedImageWidth = 2158.5f;
	private static final float unrotatedImageHeight = 1432.5f;
	
	private static final float rotation = -38f;
	
	public static final float imageWidth=1915.5f;
	public static final float imageHeight=1057.5f;

	//transform (long / lat) point coordinates into point coordinates from the image (left top / right down)
	public static Matrix coordinateToPointTransform() {
		// The bounding box spans 0.01515 degrees of longitude and 0.00688 degrees of latitude.
		float coordinateWidth=topRightCoordinate.x-bottomLeftCoordinate.x;
		float coordinateHeight=topRightCoordinate.y-bottomLeftCoordinate.y;
		
		Matrix m=new Matrix();
		
		// scale for unrotated image
		m.postTranslate(-bottomLeftCoordinate.x, -bottomLeftCoordinate.y); // move left bottom coordinate to origin 
		m.postScale(unrotatedImageWidth/coordinateWidth, unrotatedImageHeight/coordinateHeight); // scale to image size 
		m.postTranslate(0, -unrotatedImageHeight); // move into bottom left of image
		// Latitude grows northward but image y grows downward, hence the flip. Each post* call
		// acts on the result of the calls before it, so reordering the steps changes the mapping.
		m.postScale(1, -1); // flip up/down
		
		// adjust for real origin point
		m.postTranslate(-realOriginPoint.x, -realOriginPoint.y); 
		
		// rotate image
		m.postRotate(rotation);
		m.postTranslate(0, imageHeight);
		
		return m;
	}
	
	// in meters
	public static float metersPerPixel() {
		float[] results=new float[2];
		// The arguments are latitude first, then longitude. This measures the east-west span along
		// the bottom edge, with the distance in meters in results[0].
		Location.distanceBetween(bottomLeftCoordinate.y, bottomLeftCoordinate.x, bottomLeftCoordinate.y, topRightCoordinate.x, results);
		return results[0]/unrotatedImageWidth;
	}
}
