/*
 * Turns touch gestures on the plan's ImageView into edits of one Matrix, then pushes that matrix
 * to the view and calls map.update() through apply(). onTouch saves the matrix and the touch point
 * when a gesture starts and rebuilds the matrix from that saved copy on every move, so moves never
 * add up. moveTo and resetMatrix change the same matrix from outside a gesture. setMatrixMinScale
 * has to run once the plan sits at its resting scale, or the pinch clamp works against 0.
 */
package at.renverex.renverex;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Holds the plan's image-to-screen matrix and applies it to the ImageView: one finger drags, two
 * fingers zoom about their midpoint. After each change the map's markers follow.
 */
public class TouchListener implements View.OnTouchListener {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private final RenverexMap map;
	private final ImageView view;
	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	/**
	 * The matrix read from the view at construction; resetMatrix returns to it.
	 */
	private final Matrix firstMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private float oldDist;
	/**
	 * Stays 0 until setMatrixMinScale runs, so no pinch is clamped before then.
	 */
	private float minScale;
	private int mode = NONE;

	public TouchListener(RenverexMap map, ImageView view) {
		this.map = map;
		this.view = view;
		matrix.set(view.getImageMatrix());
		firstMatrix.set(matrix);
	}

	/**
	 * The current scale becomes the smallest that a pinch may reach.
	 */
	public void setMatrixMinScale() {
		minScale = getScale(matrix);
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public void moveTo(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		apply();
	}

	public void resetMatrix(ImageView view) {
		matrix.set(firstMatrix);
		apply();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// A finger spacing of 10 px or less keeps DRAG mode, which also keeps the later
			// division by oldDist away from tiny values.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture, so the remaining finger does not drag until a
			// new ACTION_DOWN.
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				// The total offset since the gesture start is applied to the saved matrix: down at
				// (100,100) and a move to (140,70) give a shift of (40,-30).
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM && event.getPointerCount() > 1) {
				float scale = spacing(event) / oldDist;
				// never zoom out below the scale held at setMatrixMinScale()
				float savedScale = getScale(savedMatrix);
				if (savedScale * scale < minScale) {
					// Example: with a saved scale of 1 and minScale 1, fingers going from 100 px
					// apart to 20 px apart give 0.2, which is raised to 1/1 = 1.
					scale = minScale / savedScale;
				}
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, mid.x, mid.y);
			}
			break;
		}
		apply();
		// Returning true consumes ACTION_DOWN, so this listener receives the gesture's later
		// events.
		return true;
	}

	private void apply() {
		view.setImageMatrix(matrix);
		map.update();
	}

	private static float getScale(Matrix m) {
		float[] values = new float[9];
		m.getValues(values);
		// Only the x scale entry is read; the shown code posts only uniform scales and
		// translations.
		return values[Matrix.MSCALE_X];
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
