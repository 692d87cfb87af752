package pl.pb.jogger.widgets.datepicker.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;

/**
 * Dialog for picking a day on the platform date widget. OK hands the listener a new Calendar with
 * the picked day and the time of day of the initial calendar; Cancel leaves everything as it was.
 */
public class DateSlider extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(DateSlider view, Calendar selectedDate);
    }

    private android.widget.DatePicker picker;

    public DateSlider(Context context, final OnDateSetListener listener, final Calendar initialTime) {
        super(context);
        picker = new android.widget.DatePicker(context);
        picker.init(initialTime.get(Calendar.YEAR), initialTime.get(Calendar.MONTH),
                initialTime.get(Calendar.DAY_OF_MONTH), null);
        // day, month and year wheels only: beside them the month calendar is too cramped to read
        picker.setCalendarViewShown(false);
        setView(picker);
        // the positive and negative buttons dismiss the dialog by themselves
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar selected = (Calendar) initialTime.clone();
                        selected.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        listener.onDateSet(DateSlider.this, selected);
                    }
                });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (DialogInterface.OnClickListener) null);
    }
}
