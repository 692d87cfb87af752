package pl.pb.jogger.widgets.datepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

import pl.pb.jogger.R;
import pl.pb.jogger.widgets.datepicker.custom.AlternativeDateSlider;
import pl.pb.jogger.widgets.datepicker.custom.DateSlider;

/**
 * Read-only EditText that shows a date. Any touch opens the slider dialog, which is the only way
 * the date changes.
 */
@SuppressLint("NewApi")
public class DatePicker extends EditText {

    AlternativeDateSlider dialog;

    private Calendar c;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setTextIsSelectable does not exist on the oldest API levels, hence the version check.
        if (Build.VERSION.SDK_INT > 11) {
            super.setTextIsSelectable(false);
        }
        // Not focusable, so typing cannot edit the text directly.
        super.setFocusable(false);
        super.setTextColor(context.getResources().getColor(R.color.holo_blue_light));
        super.setTextSize(23);
        // setDate also builds the dialog on that date.
        setDate(Calendar.getInstance());
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.show();
                // false lets the touch continue to the view's default handling.
                return false;
            }
        });
    }

    public Calendar getDate() {
        return c;
    }

    /**
     * Keeps the caller's Calendar object itself. The text is the day without a leading zero, the
     * full month name in the default locale, and the year. The dialog is built anew so that it
     * opens on this date (an edited workout's, not the day the field was made).
     */
    public void setDate(Calendar cal) {
        c = cal;
        setText(String.format("%te. %tB %tY", cal, cal, cal));
        dialog = new AlternativeDateSlider(getContext(), mDateSetListener, c);
    }


    private DateSlider.OnDateSetListener mDateSetListener =
            new DateSlider.OnDateSetListener() {
                @Override
                public void onDateSet(DateSlider view, Calendar selectedDate) {
                    setDate(selectedDate);
                }
            };


}
