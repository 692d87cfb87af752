/*
 * A minutes ruler on ScrollablePicker with MinutesSet tuning. onDraw steps in tenths from the left
 * edge so the centre lines up with the value, draws a bar and label only at whole values, and adds
 * a downward triangle at the top centre. A release always starts this class's own glide, which
 * chains no snap, so the value stays where the glide stops.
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

public class MinutesPicker extends ScrollablePicker {
	Bitmap background;
	Bitmap finish;

	Paint paint;
	Paint paintSmall;
	Paint paintBig;

	Paint paintTopTopMarkers;

	public MinutesPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		try {
			// Settings come first because every paint reads them. A colour string that
			// Color.parseColor rejects throws, and the catch leaves the later paints null.
			super.setSettings(new MinutesSet());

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
			paintTopTopMarkers.setColor(Color.parseColor(set.FINISH_TOP_MARKERS_COLOR()));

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

			// Value at the left edge, as (width / 2) / factor is subtracted: width 700 at factor
			// 70 gives value - 5.
			startWithDistance = this.value - width / 2f
					/ set.GESTURE_MULTIPLICATION_FACTOR();

			// Next tenth above the left edge and its x: a start of 7.05 gives 7.1 at 0.05 * 70 =
			// 3.5 px.
			startWithDistanceRounded = ((int) (10 * startWithDistance)) / 10f + 0.1f;

			startWithX = ((startWithDistanceRounded - startWithDistance) * set.GESTURE_MULTIPLICATION_FACTOR());

			// currentDst leads the true value at currentX by under 0.1, so the whole-value test
			// fires where the value is whole. With a start of 7.05, x 66.5 holds 8.0, currentDst
			// is 8.05, and (int)80.5 % 10 is 0.
			currentDst = startWithDistance + 0.1f;
			currentX = startWithX;
			while (currentX < width) {
				if (((int) (10 * currentDst)) % 10 == 0) {
					drawBigBar(currentX, height, canvas, paintBig, currentDst);
				}

				currentDst += 0.1;
				currentX += 0.1 * set.GESTURE_MULTIPLICATION_FACTOR();
			}
			drawFinishTopMarkers(height, width/2f, canvas);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		finishedAnimation = true;
	}

	private void drawFinishTopMarkers(float height, float center, Canvas canvas) {
		Path wallpath = new Path();
		wallpath.setFillType(Path.FillType.EVEN_ODD);
		wallpath.moveTo(center - set.FINISH_TOP_MARKERS_HALF_BASE(), 0);
		wallpath.lineTo(center + set.FINISH_TOP_MARKERS_HALF_BASE(), 0);
		wallpath.lineTo(center, set.FINISH_TOP_MARKERS_HEIGHT());
		wallpath.lineTo(center - set.FINISH_TOP_MARKERS_HALF_BASE(), 0);
		wallpath.close();

		canvas.drawPath(wallpath, paintTopTopMarkers);
	}

	private void drawBigBar(float x, float height, Canvas canvas, Paint paint,
			float currentDst) {

		// Zero and negative values get no bar or label.
		if (currentDst < 0.00001)
			return;

		// The bar hangs from the top edge; the label sits near mid-height and is rounded to a
		// whole number by %.0f.
		canvas.drawRect(x - set.BIG_BAR_HALF_WIDTH(), 0f,
				x + set.BIG_BAR_HALF_WIDTH(), set.BIG_BAR_HEIGHT(), paint);

		canvas.drawText(String.format("%.0f ", currentDst), x,
				height / 2 + set.BIG_TEXT_SIZE() / 2 + 6f, paint);
	}

	/* -------------------------------------------- */
	/* Gestures */
	/* -------------------------------------------- */



	public boolean onTouchEvent(MotionEvent event) {
		if ((event.getAction() & MotionEvent.ACTION_UP) == MotionEvent.ACTION_UP) {
			slide = true;
			lastDX = event.getX() - lastTouchEventX;

			// Unlike the base class, every release glides, whatever the size of the last delta.
			new FinishSlide().execute();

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
	 * Private and named like the inherited task, so it is the one started here; its empty
	 * onPostExecute means no snap follows the glide.
	 */
	private class FinishSlide extends AsyncTask<Void, Float, Void> {

		protected void onProgressUpdate(Float... progress) {
			onMoveGesture();
		}

		protected void onPostExecute(Void res) {
		}

		protected Void doInBackground(Void... arg0) {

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
