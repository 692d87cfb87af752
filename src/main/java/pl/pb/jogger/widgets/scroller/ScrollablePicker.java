/*
 * A View holding one float value that horizontal drags change. Each move shifts the value by the
 * pixel delta over the settings' gesture factor. A release starts a background AsyncTask that
 * either keeps gliding with a decaying delta or snaps the value to the nearest tenth. The touch
 * handler, the tasks and subclasses share value, lastDX and slide. setSettings and setValueChanged
 * must run before touches arrive, as neither set nor valueChanged is null-checked.
 */
package pl.pb.jogger.widgets.scroller;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import pl.pb.jogger.interfaces.OnTwinChangeListener;
import pl.pb.jogger.interfaces.OnValueChangeListener;

public class ScrollablePicker extends View {
	protected float lastTouchEventX = 0;
	/**
	 * Static, so one flag is shared by this class and every subclass instance.
	 */
	public static boolean finishedAnimation = true;

	protected float lastDX = 0;
	protected float value = 10;

	protected Set set;
	/**
	 * Volatile because the background tasks poll it on each pass; a DOWN or MOVE sets it false,
	 * which ends a running animation.
	 */
	protected volatile boolean slide;

	public OnValueChangeListener valueChanged;
	public OnTwinChangeListener twinChangeListener;

	FinishSlide finisher;
	RoundMagnet magnet;

	public ScrollablePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/* -------------------------------------------- */
	/* Gesture */
	/* -------------------------------------------- */

	public void setSettings(Set s){
		set = s;
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// The release's delta picks the task: above the threshold (3 px by default) the glide
		// runs, otherwise the snap runs directly.
		if ((event.getAction() & MotionEvent.ACTION_UP) == MotionEvent.ACTION_UP) {
			slide = true;
			lastDX = event.getX() - lastTouchEventX;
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

	protected void onMoveGesture() {
		// Dragging right lowers the value: at the default factor 280, a 28 px move right subtracts
		// 0.1. A step that would go below zero is dropped and the value stays put.
		float tmp = value - lastDX / set.GESTURE_MULTIPLICATION_FACTOR();
		if (tmp < 0) {
			invalidate();
			return;
		}
		value = tmp;
		// The 0.1 floor is applied before the listeners are told of the change.
		if (value < 0.1f)
			value = 0.1f;
		valueChanged.valueChanged();
		if (twinChangeListener != null)
			twinChangeListener.valueChanged(this);
		invalidate();
	}

	/* -------------------------------------------- */
	/* Value */
	/* -------------------------------------------- */

	public void setValue(float dst) {
		value = dst;
		invalidate();
	}

	public float getValue() {
		return this.value;
	}

	public void setValueChanged(OnValueChangeListener valueChanged) {
		this.valueChanged = valueChanged;
	}

	public void setTwinValueChanged(OnTwinChangeListener valueChanged) {
		this.twinChangeListener = valueChanged;

	}

	/* -------------------------------------------- */
	/* Tasks */
	/* -------------------------------------------- */

	class RoundMagnet extends AsyncTask<Void, Float, Void> {
		@Override
		protected void onProgressUpdate(Float... progress) {
			valueChanged.valueChanged();
			if (twinChangeListener != null)
				twinChangeListener.valueChanged(ScrollablePicker.this);

			invalidate();
		}

		@Override
		protected void onPostExecute(Void res) {
			valueChanged.valueChanged();
			if (twinChangeListener != null)
				twinChangeListener.valueChanged(ScrollablePicker.this);
			invalidate();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			float round;
			float dx;
			// The do-while makes one pass even when slide is already false, moving value but
			// publishing nothing.
			do {
				// Rounds to the nearest tenth: 3.47 gives (int)35.2 / 10 = 3.5, so dx is -0.03 and
				// value moves 90% of the way there. For non-negative values |dx| stays within
				// 0.05, under the default IGNORE_DX of 0.5, so one pass runs before the final
				// snap.
				round = ((int) ((value + 0.05)* 10)) / 10.0f;
				dx = value - round;
				if (Math.abs(dx) < set.INSTANT_MAGNET_FACTOR()) {
					value -= dx;
					dx = 0;
				} else
					value -= set.RELEASE_FACTOR() * dx;

				if (slide)
					publishProgress();

				try {
					Thread.sleep(set.ANIMATION_INTERVAL());
				} catch (Exception e) {
				}

			} while (Math.abs(dx) > set.IGNORE_DX() && slide);

			// Lands exactly on the rounded value, unless a new touch cut the loop short: its drag
			// is kept.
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
			new RoundMagnet().execute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// From a 10 px release, 29 passes (about 1.2 s at 40 ms) apply roughly 86 px through
			// onMoveGesture on the UI thread, which is 0.31 of value at factor 280.
			while (Math.abs(lastDX) > set.IGNORE_DX() && slide) {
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
