/*
 * A seconds ruler on ScrollablePicker with SecondsSet tuning, stepped like the minutes ruler but
 * mirrored to the bottom edge. Bars rise from the bottom, labels show the value modulo 60, and an
 * upward triangle marks the centre, which lines up with the value. A release picks a glide or a
 * snap by the size of the last delta. The nested tasks hide the inherited ones of the same names,
 * so the glide chains this class's snap, which rounds to whole numbers.
 */
package pl.pb.jogger.widgets.timepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;

import pl.pb.jogger.widgets.scroller.ScrollablePicker;

public class SecondsPicker extends ScrollablePicker {

	Bitmap background;
	Bitmap finish;

	Paint paint;
	Paint paintSmall;
	Paint paintBig;

	Paint paintTopTopMarkers;

	public SecondsPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		try {
			// Settings come before the paints, which read colours and sizes from them. A rejected
			// colour string throws, and the catch leaves the later paints null.
			super.setSettings(new SecondsSet());

			paint = new Paint();

			paintSmall = new Paint();
			paintSmall.setColor(Color.parseColor(set.SMALL_LABEL_COLOR()));
			paintSmall.setTextSize(set.SMALL_TEXT_SIZE());
			paintSmall.setTextAlign(Paint.Align.CENTER);
			paintSmall.setAntiAlias(true);
			paintSmall.setStrokeWidth(0f);

			paintBig = new Paint();
			paintBig.setColor(Color.parseColor(set.BIG_BAR_COLOR()));
			paintBig.setTextSize(set.BIG_TEXT_SIZE());
			paintBig.setTextAlign(Paint.Align.CENTER);
			paintBig.setAntiAlias(true);
			paintBig.setStrokeWidth(0f);

			paintTopTopMarkers = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintTopTopMarkers.setColor(Color.parseColor(set
					.FINISH_TOP_MARKERS_COLOR()));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The static flag is shared by all pickers and is false only from the assignment below to
		// the end of this method.
		if (!finishedAnimation)
			return;

		try {
			finishedAnimation = false;
			paint.setAntiAlias(true);
			paint.setStrokeWidth(0f);

			float height = getHeight();
			float width = getWidth();
			float currentX;
			float currentDst;
			float startWithX;
			float startWithDistance;
			float startWithDistanceRounded;

			// clear canvas
			canvas.drawColor(Color.parseColor(set.BACKGROUND_COLOR()));

			
			startWithDistance = this.value - width / 2f
					/ set.GESTURE_MULTIPLICATION_FACTOR();

			startWithDistanceRounded = ((int) (10 * startWithDistance)) / 10f + 0.1f;

			startWithX = ((startWithDistanceRounded - startWithDistance) * set.GESTURE_MULTIPLICATION_FACTOR());

			// currentDst leads the true value at currentX by under 0.1, so the whole-number test
			// hits the step that holds a whole value.
			currentDst = startWithDistance + 0.1f;
			currentX = startWithX;
			while (currentX < width) {
				if (((int) (10 * currentDst)) % 10 == 0) {
					drawBigBar(currentX, height, canvas, paintBig, currentDst);
				}

				currentDst += 0.1;
				currentX += 0.1 * set.GESTURE_MULTIPLICATION_FACTOR();
			}

			drawFinishTopMarkers(height, width / 2f, canvas);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		finishedAnimation = true;
	}

	private void drawFinishTopMarkers(float height, float center, Canvas canvas) {
		// Triangle with its base on the bottom edge, apex pointing up, centred horizontally.
		Path wallpath = new Path();

		wallpath.setFillType(Path.FillType.EVEN_ODD);
		wallpath.moveTo(center - set.FINISH_TOP_MARKERS_HALF_BASE(), height);
		wallpath.lineTo(center + set.FINISH_TOP_MARKERS_HALF_BASE(), height);
		wallpath.lineTo(center, height - set.FINISH_TOP_MARKERS_HEIGHT());
		wallpath.lineTo(center - set.FINISH_TOP_MARKERS_HALF_BASE(), height);
		wallpath.close();

		canvas.drawPath(wallpath, paintTopTopMarkers);
	}

	private void drawBigBar(float x, float height, Canvas canvas, Paint paint,
			float currentDst) {

		// Zero and negative values get no bar or label.
		if (currentDst < 0.00001)
			return;

		// The bar stands on the bottom edge.
		canvas.drawRect(x - set.BIG_BAR_HALF_WIDTH(), height - set.BIG_BAR_HEIGHT(),
				x + set.BIG_BAR_HALF_WIDTH(), height, paint);

		// Labels wrap every 60: a whole value of 125 shows as 5.
		canvas.drawText(String.format("%.0f ", currentDst % 60), x, height / 2
				+ set.BIG_TEXT_SIZE() / 2 - 8f, paint);

	}

	/* -------------------------------------------- */
	/* Gestures */
	/* -------------------------------------------- */

	public boolean onTouchEvent(MotionEvent event) {
		if ((event.getAction() & MotionEvent.ACTION_UP) == MotionEvent.ACTION_UP) {
			slide = true;
			lastDX = event.getX() - lastTouchEventX;
			// Deltas over the threshold glide first; smaller ones go straight to the whole-second
			// snap.
			if (Math.abs(lastDX) > set.THIN_RED_LINE_BETWEEN_FINISHSLIDE_AND_ROUNDMAGNET_ASYNCTASKS())
				new FinishSlide().execute();
			else
				new RoundMagnet().execute();

		} else if ((event.getAction() & MotionEvent.ACTION_MOVE) == MotionEvent.ACTION_MOVE) {
			slide = false;
			lastDX = event.getX() - lastTouchEventX;
			onMoveGesture();
			lastTouchEventX = event.getX();
			invalidate();
		} else if ((event.getAction() & MotionEvent.ACTION_DOWN) == MotionEvent.ACTION_DOWN) {
			slide = false;
			lastTouchEventX = event.getX();
		}

		return true;
	}

	/**
	 * Shares the inherited task's name, so new RoundMagnet() inside this class builds this one.
	 */
	class RoundMagnet extends AsyncTask<Void, Float, Void> {
		@Override
		protected void onProgressUpdate(Float... progress) {
			valueChanged.valueChanged();
			if (twinChangeListener != null)
				twinChangeListener.valueChanged(SecondsPicker.this);
			invalidate();
		}

		@Override
		protected void onPostExecute(Void res) {

			valueChanged.valueChanged();
			if (twinChangeListener != null)
				twinChangeListener.valueChanged(SecondsPicker.this);
			invalidate();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			int round;
			float dx;
			do {
				// Snaps to the nearest whole second, not tenth, e.g. 12.7 -> (int)13.2 = 13.
				round = (int)(value + 0.5);
				// If IGNORE_DX is Set's 0.5, |dx| never exceeds it for non-negative values, so one
				// pass runs before the final assignment. For example, 12.7 moves to 12.97, then to
				// 13.
				dx = value - round;
				if (Math.abs(dx) < set.INSTANT_MAGNET_FACTOR()) {
					value -= dx;
					dx = 0;
				} else
					value -= set.RELEASE_FACTOR() * dx;

				// value changes off the UI thread. Listeners and invalidate run in
				// onProgressUpdate on the UI thread only while slide is true, and run again in
				// onPostExecute.
				if (slide)
					publishProgress();

				try {
					Thread.sleep(set.ANIMATION_INTERVAL());
				} catch (Exception e) {
				}

			} while (Math.abs(dx) > set.IGNORE_DX()
					&& slide);

			// Ends on the whole second, unless a new touch stopped the loop: its drag is kept.
			if (slide)
				value = round;
			return null;
		}
	}

	class FinishSlide extends AsyncTask<Void, Float, Void> {
		@Override
		protected void onProgressUpdate(Float... progress) {
			onMoveGesture();
		}

		@Override
		protected void onPostExecute(Void res) {
			// Chains this class's snap even when a touch ended the glide; that snap still makes
			// one pass before it stops on the cleared flag.
			new RoundMagnet().execute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Decays the delta by RELEASE_FACTOR every ANIMATION_INTERVAL and applies it through
			// onMoveGesture, until it falls to IGNORE_DX or a touch clears slide.
			while (Math.abs(lastDX) > set.IGNORE_DX()
					&& slide) {

				lastDX *= set.RELEASE_FACTOR();

				publishProgress();

				try {
					Thread.sleep(set.ANIMATION_INTERVAL());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}
	}
}
