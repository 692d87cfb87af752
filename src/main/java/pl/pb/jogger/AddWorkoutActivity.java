/*
 * Creates a new workout or edits an existing one, depending on the long "edit" extra in the
 * launching intent. onCreate resolves that mode, builds the views and pickers, fills the starting
 * values and then calls valueChanged once. The minutes and seconds pickers report to a
 * CombinedPicker, and it and the distance picker report to this activity's valueChanged, which
 * redraws distance, time, calories and pace. The action-bar menu either saves the picker and
 * spinner values into a Workout through DataBase, or cancels; in edit mode, cancel offers to
 * delete the workout.
 */
package pl.pb.jogger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import pl.pb.jogger.database.DataBase;
import pl.pb.jogger.database.model.Workout;
import pl.pb.jogger.hintactivities.HintAddActivity;
import pl.pb.jogger.interfaces.OnValueChangeListener;
import pl.pb.jogger.utils.AdHandler;
import pl.pb.jogger.utils.L;
import pl.pb.jogger.utils.Util;
import pl.pb.jogger.utils.adapters.SpinnerImageAdapter;
import pl.pb.jogger.utils.billing.InAppProductsHelper;
import pl.pb.jogger.widgets.Pair;
import pl.pb.jogger.widgets.datepicker.DatePicker;
import pl.pb.jogger.widgets.distancepicker.DistancePicker;
import pl.pb.jogger.widgets.timepicker.CombinedPicker;
import pl.pb.jogger.widgets.timepicker.MinutesPicker;
import pl.pb.jogger.widgets.timepicker.SecondsPicker;

public class AddWorkoutActivity extends Activity implements OnValueChangeListener,
		InAppProductsHelper.PremiumResponseListener {

	// mode == 0 means 'new', mode > 0 means 'edit' and holds the id of the
	// edited workout
	private long mode = 0;
	private SecondsPicker secondsPicker;
	private MinutesPicker minutesPicker;
	private TextView timepickerTV;
	private TextView distancepickerTV;
	private TextView slash;
	private CombinedPicker combinedPicker;
	private DistancePicker distancepicker;

	private Spinner sp_exhausting;
	private Spinner sp_timeofday;
	private Spinner sp_workouttype;
	private TextView cal;
	private TextView pace;
	private DatePicker datepicker;
	private EditText quickNote;

	private SimpleDateFormat tf;
	private DataBase db;
	/**
	 * The workout from the database in edit mode. In new mode it stays null until save() creates a
	 * fresh Workout.
	 */
	private Workout w_edit = null;

	/**
	 * Image and name arrays form pairs by index. A spinner's selected position is stored in the
	 * workout as an int, so reordering these arrays changes what saved values mean.
	 */
	private static final Integer[] imgExhausting = {
			R.drawable.ic_exhausting_1, R.drawable.ic_exhausting_2,
			R.drawable.ic_exhausting_3, R.drawable.ic_exhausting_4,
			R.drawable.ic_exhausting_5

	};
	private static final Integer[] nameExhausting = {
			R.string.exhausting_1, R.string.exhausting_2,
			R.string.exhausting_3, R.string.exhausting_4,
			R.string.exhausting_5
	};
	/**
	 * Four time-of-day entries, paired by index with nameTimeofday; setInitvalues picks positions
	 * 0 to 3 from the current hour.
	 */
	private static final Integer[] imgTimeofday = { R.drawable.ic_timeofday_1,
			R.drawable.ic_timeofday_2, R.drawable.ic_timeofday_3,
			R.drawable.ic_timeofday_4

	};
	private static final Integer[] nameTimeofday = { R.string.timeofday_1,
			R.string.timeofday_2, R.string.timeofday_3, R.string.timeofday_4

	};
	/**
	 * Workout type entries, paired by index with nameWorkouttype; the selected position is saved
	 * as Workout.type.
	 */
	private static final Integer[] imgWorkouttype = {
			R.drawable.ic_training_cardio, R.drawable.ic_training_interval,
			R.drawable.ic_training_speed, R.drawable.ic_training_competitions

	};
	private static final Integer[] nameWorkouttype = {
			R.string.workouttype_cardio, R.string.workouttype_interval,
			R.string.workouttype_speed, R.string.workouttype_competitions

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens, even though the quick note field
		// could take focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_add_workout);
		// Formats a duration given in milliseconds. UTC stops the local offset from shifting the
		// hours, so 1,620,000 ms shows as 00:27:00.
		tf = new SimpleDateFormat("HH:mm:ss");
		tf.setTimeZone(TimeZone.getTimeZone("UTC"));
		db = DataBase.getInstance(this);

		try {
			// With no extras, getExtras() returns null and the call throws. The exception is
			// swallowed and mode stays 0, meaning a new workout.
			mode = getIntent().getExtras().getLong("edit");
		} catch (Exception e) {

		}
		if (mode > 0) {
			w_edit = db.getWorkoutFromList(mode);
		}
		// An id with no matching workout in the list falls back to new mode, so mode > 0 always
		// implies w_edit is set.
		if (w_edit == null) {
			mode = 0;
		}

		// Order matters: inflateViews creates the pickers and spinner adapters that setInitvalues
		// fills, and it uses the final mode to choose the title.
		inflateViews();
		setInitvalues();

		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Draws the derived texts once from the starting picker values.
		valueChanged();
		if (Util.HINT_ADD) {
			startActivity(new Intent(this, HintAddActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		InAppProductsHelper.getInstance(this).initInAppBilling(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_add_workout, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		case R.id.menu_cancel:
			cancel();
			break;
		case R.id.menu_save:
			save();
			break;
		default:
			break;
		}
		// Cancel and save still reach the super call after their own handling; only the home case
		// returns early.
		return super.onOptionsItemSelected(item);
	}

	private void save() {
		if (w_edit == null) {
			w_edit = new Workout();
		}
		w_edit.date = datepicker.getDate();
		w_edit.calories = Util.getCalories(distancepicker.getValue(),
				combinedPicker.getTimeInSeconds());
		w_edit.pace_mpk = Util.getPaceForDb(distancepicker.getValue(),
				combinedPicker.getTimeInSeconds());
		w_edit.pace_kph = Util.getSpeedForDb(distancepicker.getValue(),
				combinedPicker.getTimeInSeconds());
		// rounding
		w_edit.distance = (int) ((distancepicker.getValue() + 0.005) * 100) / 100f;
		w_edit.time = combinedPicker.getTimeInSeconds();
		w_edit.exhausting = sp_exhausting.getSelectedItemPosition();
		w_edit.type = sp_workouttype.getSelectedItemPosition();
		w_edit.time_of_day = sp_timeofday.getSelectedItemPosition();
		if (quickNote.getText().toString().length() > 0) {
			w_edit.quickNote = quickNote.getText().toString();
		} else {
			w_edit.quickNote = null;
		}

		String toast;
		// A non-zero mode means w_edit was loaded from the database, so it is updated rather than
		// inserted again.
		if (mode != 0) {
			db.updateWorkout(w_edit);
			toast = (String) getResources().getText(R.string.onUpdate);
		} else {
			db.saveWorkout(w_edit);
			toast = (String) getResources().getText(R.string.onSave);
		}
		NavUtils.navigateUpFromSameTask(this);
		Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
	}

	private void cancel() {
		// In edit mode, cancel means delete after confirmation. In new mode it only leaves, and
		// nothing is stored.
		if (mode > 0) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(R.string.onDeleteDialogHeader);
			dialogBuilder.setMessage(R.string.onDeleteDialogText);
			// Not cancelable, so only the two buttons close it; the negative button has a null
			// listener and just dismisses.
			dialogBuilder.setCancelable(false);

			dialogBuilder.setPositiveButton(R.string.positiveButton,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							db.deleteWorkout(w_edit);
							NavUtils.navigateUpFromSameTask(AddWorkoutActivity.this);
							Toast.makeText(
									AddWorkoutActivity.this,
									R.string.onDeleteToast,
									Toast.LENGTH_LONG).show();
						}
					});
			dialogBuilder.setNegativeButton(R.string.negativeButton, null);
			dialogBuilder.setIcon(R.drawable.ic_remove_bt);

			AlertDialog d = dialogBuilder.create();
			d.show();
		} else {
			NavUtils.navigateUpFromSameTask(this);
		}
	}

	private void inflateViews() {
		timepickerTV = (TextView) findViewById(R.id.time_value);
		distancepickerTV = (TextView) findViewById(R.id.distance_value);
		slash = (TextView) findViewById(R.id.slash);
		sp_exhausting = (Spinner) findViewById(R.id.spinner_exhausting);
		sp_timeofday = (Spinner) findViewById(R.id.spinner_timeofday);
		sp_workouttype = (Spinner) findViewById(R.id.spinner_workouttype);
		cal = (TextView) findViewById(R.id.cal_value);
		pace = (TextView) findViewById(R.id.pace_value);
		datepicker = (DatePicker) findViewById(R.id.datePicker1);
		quickNote = (EditText) findViewById(R.id.quicknote);

		Typeface tf = Typeface.createFromAsset(getAssets(),
				"font/Captur_it_light.ttf");
		timepickerTV.setTypeface(tf);
		distancepickerTV.setTypeface(tf);
		slash.setTypeface(tf);

		distancepicker = (DistancePicker) findViewById(R.id.distance_picker);
		distancepicker.setValueChanged(this);

		minutesPicker = (MinutesPicker) findViewById(R.id.minutesPicker1);
		secondsPicker = (SecondsPicker) findViewById(R.id.secondsPicker1);

		// CombinedPicker is not a view. It is created here and set as both the value and twin
		// listener of the two pickers, and it reports on to this activity.
		combinedPicker = new CombinedPicker();
		combinedPicker.setValueChanged(this);
		combinedPicker.setMinutes(minutesPicker);
		combinedPicker.setSeconds(secondsPicker);

		minutesPicker.setTwinValueChanged(combinedPicker);
		secondsPicker.setTwinValueChanged(combinedPicker);
		minutesPicker.setValueChanged(combinedPicker);
		secondsPicker.setValueChanged(combinedPicker);

		// Tapping the distance text opens a dialog for typing an exact value instead of using the
		// picker.
		distancepickerTV.setOnClickListener(getDistanceValueOnClickListener());

		setUpSpinners();
		if (mode == 0) {
			getActionBar().setTitle(R.string.add_workout);
		} else if (mode > 0) {
			getActionBar().setTitle(R.string.edit_workout);
		}

	}

	private void setInitvalues() {
		Calendar calendar = Calendar.getInstance();

		// Starts from epoch millis 0, so the hour, minute and second set below describe a duration
		// rather than today's date.
		calendar.setTimeInMillis(0L);

		if (mode == 0) {
			Workout w = null;
			try {
				// Defaults come from the last workout in the list. An empty list makes get(-1)
				// throw, which is logged, and w stays null.
				w = db.list.get(db.list.size() - 1);
			} catch (Exception e) {
				L.e(e.toString());
			}

			if (w != null) {
				distancepicker.setValue(w.distance);
				// Splits stored seconds into fields: 3725 s gives hour 1, minute 125 / 60 = 2 and
				// second 5.
				calendar.set(Calendar.HOUR_OF_DAY, w.time / 3600);
				calendar.set(Calendar.MINUTE, (w.time % 3600) / 60);
				calendar.set(Calendar.SECOND, w.time % 60);
				combinedPicker.updateCalendar(calendar);
				sp_exhausting.setSelection(w.exhausting);
				sp_workouttype.setSelection(w.type);
			} else {
				// With no earlier workout, the defaults are 5 distance units in 27:00, exhaustion
				// index 2 (the middle of five) and the first workout type.
				distancepicker.setValue(5f);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 27);
				calendar.set(Calendar.SECOND, 0);
				combinedPicker.updateCalendar(calendar);
				sp_exhausting.setSelection(2);
				sp_workouttype.setSelection(0);
			}

			// Preselects the time of day from the current hour: 4–10 gives 0, 11–14 gives 1, 15–19
			// gives 2, and 20–23 or 0–3 give 3 (16 gives 2). The last branch covers every
			// remaining hour.
			int t = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			if (t > 3 && t <= 10) {
				sp_timeofday.setSelection(0);
			} else if (t > 10 && t <= 14) {
				sp_timeofday.setSelection(1);
			} else if (t > 14 && t <= 19) {
				sp_timeofday.setSelection(2);
			} else if (t > 19 || t <= 3) {
				sp_timeofday.setSelection(3);
			}
		}

		// EDIT MODE
		if (mode > 0 && w_edit != null) {
			// Edit mode overrides all the defaults, including the stored time of day, the date and
			// the note.
			distancepicker.setValue(w_edit.distance);
			calendar.set(Calendar.HOUR_OF_DAY, w_edit.time / 3600);
			calendar.set(Calendar.MINUTE, (w_edit.time % 3600) / 60);
			calendar.set(Calendar.SECOND, w_edit.time % 60);
			combinedPicker.updateCalendar(calendar);
			sp_exhausting.setSelection(w_edit.exhausting);
			sp_workouttype.setSelection(w_edit.type);
			sp_timeofday.setSelection(w_edit.time_of_day);

			datepicker.setDate(w_edit.date);
			// A null note leaves the field empty; save() turns an empty field back into null.
			if (w_edit.quickNote != null) {
				quickNote.setText(w_edit.quickNote);
			}
		}
	}

	private void setUpSpinners() {

		// Builds one Pair list per spinner in array order, so each adapter position matches its
		// array index.
		ArrayList<Pair> lp = new ArrayList<Pair>();

		for (int i = 0; i < nameExhausting.length; i++) {
			lp.add(new Pair(getResources().getString(nameExhausting[i]),
					imgExhausting[i]));
		}
		SpinnerImageAdapter myAdapter = new SpinnerImageAdapter(this,
				android.R.layout.simple_spinner_item, lp);
		sp_exhausting.setAdapter(myAdapter);

		ArrayList<Pair> lp1 = new ArrayList<Pair>();

		for (int i = 0; i < nameTimeofday.length; i++) {
			lp1.add(new Pair(getResources().getString(nameTimeofday[i]),
					imgTimeofday[i]));
		}
		SpinnerImageAdapter myAdapter1 = new SpinnerImageAdapter(this,
				android.R.layout.simple_spinner_item, lp1);
		sp_timeofday.setAdapter(myAdapter1);

		ArrayList<Pair> lp2 = new ArrayList<Pair>();
		for (int i = 0; i < nameWorkouttype.length; i++) {
			lp2.add(new Pair(getResources().getString(nameWorkouttype[i]),
					imgWorkouttype[i]));
		}
		SpinnerImageAdapter myAdapter2 = new SpinnerImageAdapter(this,
				android.R.layout.simple_spinner_item, lp2);
		sp_workouttype.setAdapter(myAdapter2);
	}

	@Override
	public void valueChanged() {
		// Distance is shown with two decimals followed by the Util.DISTANCE unit; calories and
		// pace are recomputed from the same picker values each time.
		distancepickerTV.setText(String.format("%.2f ",
				distancepicker.getValue()) + Util.DISTANCE);
		// The combined milliseconds are formatted by the UTC HH:mm:ss formatter set up in
		// onCreate.
		timepickerTV.setText(tf.format(combinedPicker.getTimeInMSeconds()));
		cal.setText(""
				+ Util.getCalories(distancepicker.getValue(),
						combinedPicker.getTimeInSeconds()));
		pace.setText(Util.getPace(distancepicker.getValue(),
				combinedPicker.getTimeInSeconds()));
	}

	@Override
	public void disableAds() {
		// Only switches ads off here; unlike the about screen, there is no purchase button to
		// refresh.
		AdHandler.hideAds(this);
	}

	@Override
	public void enableAds() {
		AdHandler.showAds(this);
	}

	private View.OnClickListener getDistanceValueOnClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// get prompts.xml view
				LayoutInflater li = LayoutInflater
						.from(AddWorkoutActivity.this);
				View promptsView = li.inflate(R.layout.prompts, null);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						AddWorkoutActivity.this);

				alertDialogBuilder.setView(promptsView);

				final EditText userInput = (EditText) promptsView
						.findViewById(R.id.editTextDialogUserInput);
				// Prefilled using the default locale, which may write a comma; on OK, commas are
				// turned into dots before parsing.
				userInput.setText(String.format("%.2f",
						distancepicker.getValue()));

				TextView label = (TextView) promptsView.findViewById(R.id.label);
				label.setText(label.getText().toString() + " "
						+ Util.DISTANCE);

				alertDialogBuilder.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {

										// An empty or non-number entry keeps the ruler's value.
										try {
											distancepicker.setValue(Float
													.parseFloat(userInput.getText()
															.toString()
															.replace(",", ".")));
										} catch (NumberFormatException e) {
											L.e(e.toString());
										}
										// Redraws even if parsing failed, so the texts always
										// match the picker.
										valueChanged();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										// Closes the dialog and leaves the distance unchanged.
										dialog.cancel();
									}
								});

				AlertDialog alertDialog = alertDialogBuilder.create();

				alertDialog.show();
			}
		};
	}
}
