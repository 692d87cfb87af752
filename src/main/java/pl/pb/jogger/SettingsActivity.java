package pl.pb.jogger;

import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.support.v4.app.NavUtils;
import android.text.InputType;
import android.view.MenuItem;

import pl.pb.jogger.utils.Util;

/**
 * Settings screen built from res/xml/preferences.xml. The values are read back by
 * Util.initDefaults on the next start.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// a nested class cannot be named as an xml tag, so the weight is added here
		IntEditTextPreference weight = new IntEditTextPreference(this);
		weight.setKey("weight");
		weight.setTitle(R.string.pref_weight);
		weight.setDialogTitle(R.string.pref_weight);
		weight.setSummary(R.string.pref_weight_summary);
		weight.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		((PreferenceCategory) findPreference("general")).addPreference(weight);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Text field whose value is stored as an int, because Util reads the weight with getInt. Until
	 * a weight is typed nothing is stored, so Util's default for the unit system applies, and the
	 * field opens on the weight in use.
	 */
	public static class IntEditTextPreference extends EditTextPreference {

		public IntEditTextPreference(Context context) {
			super(context);
		}

		@Override
		protected String getPersistedString(String defaultReturnValue) {
			return getText();
		}

		@Override
		public String getText() {
			return String.valueOf(getPersistedInt((int) Util.weight));
		}

		@Override
		protected boolean persistString(String value) {
			// an emptied field keeps the stored weight
			if (value.length() == 0) return false;
			return persistInt(Integer.parseInt(value));
		}
	}
}
