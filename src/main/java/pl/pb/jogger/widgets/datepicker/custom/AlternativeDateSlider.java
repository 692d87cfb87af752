package pl.pb.jogger.widgets.datepicker.custom;

import android.content.Context;

import java.util.Calendar;

/**
 * The date dialog used by the date field.
 */
public class AlternativeDateSlider extends DateSlider {

    public AlternativeDateSlider(Context context, DateSlider.OnDateSetListener listener, Calendar initialTime) {
        super(context, listener, initialTime);
    }
}
