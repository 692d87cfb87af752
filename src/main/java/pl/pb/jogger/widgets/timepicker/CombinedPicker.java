/*
 * Keeps a minutes picker and a seconds picker on the same duration. The twin callback turns the
 * changed picker's value into milliseconds in the shared Calendar, writes the equivalent into the
 * other picker, then notifies the outer listener. setMinutes, setSeconds, setValueChanged and
 * updateCalendar must all run before either picker reports, as none of those fields is
 * null-checked.
 */
package pl.pb.jogger.widgets.timepicker;

import java.util.Calendar;

import pl.pb.jogger.interfaces.OnTwinChangeListener;
import pl.pb.jogger.interfaces.OnValueChangeListener;
import pl.pb.jogger.widgets.scroller.ScrollablePicker;

public class CombinedPicker implements OnValueChangeListener,
		OnTwinChangeListener {

	private ScrollablePicker minutes;

	private ScrollablePicker seconds;

	private OnValueChangeListener valueChanged;

	private Calendar mTime;

	public CombinedPicker() {
	}

	@Override
	public void valueChanged() {
	}

	@Override
	public void valueChanged(Object src) {
		if (src == minutes) {
			// Minutes at 2.5 gives 150000 ms, so seconds becomes 150.
			mTime.setTimeInMillis((long) (minutes.getValue() * 60000f));
			seconds.setValue(mTime.getTimeInMillis() / 1000L);
		}

		if (src == seconds) {
			// 90 s becomes 90100 ms here, so minutes reads about 1.502.
			mTime.setTimeInMillis((long) ((seconds.getValue() + 0.1) * 1000));
			minutes.setValue(mTime.getTimeInMillis() / 60000.0f);
		}

		valueChanged.valueChanged();
	}

	public int getTimeInSeconds() {
		return (int) seconds.getValue();
	}

	public long getTimeInMSeconds() {
		return getTimeInSeconds() * 1000;
	}

	public Calendar getSelectedTime() {
		return mTime;
	}

	public void updateCalendar(Calendar calendar) {
		mTime = calendar;
		long s = 0;
		s += calendar.get(Calendar.HOUR_OF_DAY) * 3600;
		s += calendar.get(Calendar.MINUTE) * 60;
		s += calendar.get(Calendar.SECOND);

		seconds.setValue(s);
		minutes.setValue(s / 60.0f);
	}

	public void setMinutes(ScrollablePicker minutes) {
		this.minutes = minutes;
	}

	public void setSeconds(ScrollablePicker seconds) {
		this.seconds = seconds;
	}

	public void setValueChanged(OnValueChangeListener valueChanged) {
		this.valueChanged = valueChanged;

	}

}
