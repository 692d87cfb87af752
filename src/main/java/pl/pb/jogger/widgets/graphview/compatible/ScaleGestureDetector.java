package pl.pb.jogger.widgets.graphview.compatible;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Compat wrapper: GraphViewCore talks to this class, the platform detector behind it
 * (RealScaleGestureDetector) hands its scale events back to the listener given here.
 */
public class ScaleGestureDetector {

	private final RealScaleGestureDetector realScaleGestureDetector;

	public ScaleGestureDetector(Context context, SimpleOnScaleGestureListener listener) {
		realScaleGestureDetector = new RealScaleGestureDetector(context, this, listener);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return realScaleGestureDetector.onTouchEvent(event);
	}

	public float getScaleFactor() {
		return realScaleGestureDetector.getScaleFactor();
	}

	public boolean isInProgress() {
		return realScaleGestureDetector.isInProgress();
	}

	public static class SimpleOnScaleGestureListener {
		/**
		 * Returning false keeps the detector accumulating the factor from the last accepted event.
		 */
		public boolean onScale(ScaleGestureDetector detector) {
			return false;
		}
	}
}
