/*
 * Wraps the platform ScaleGestureDetector so each onScale goes to the given listener, with the
 * package's own detector passed in place of the platform one; other callbacks keep the platform
 * defaults.
 */
package pl.pb.jogger.widgets.graphview.compatible;

import android.content.Context;

public class RealScaleGestureDetector extends android.view.ScaleGestureDetector {

	public RealScaleGestureDetector(Context context,
			final ScaleGestureDetector fakeScaleGestureDetector,
			final ScaleGestureDetector.SimpleOnScaleGestureListener fakeListener) {
		super(context, new android.view.ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(android.view.ScaleGestureDetector detector) {
				return fakeListener.onScale(fakeScaleGestureDetector);
			}
			
		});
	}
}
