/*
 * Shows a hint screen and sets its four text views and its button in the comic.ttf font from the
 * app assets. Pressing the button saves HINT_ADD as false in the default shared preferences, also
 * clears Util.HINT_ADD, and closes the screen.
 */
package pl.pb.jogger.hintactivities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.pb.jogger.R;
import pl.pb.jogger.utils.Util;

public class HintAddActivity extends Activity {
	TextView t1, t2, t3, t4;
	Button bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hint_add);
		t1 = (TextView) findViewById(R.id.h_t1);
		t2 = (TextView) findViewById(R.id.h_t2);
		t3 = (TextView) findViewById(R.id.h_t3);
		t4 = (TextView) findViewById(R.id.h_t4);
		bt = (Button) findViewById(R.id.h_bt);
		
		
		// One Typeface is built once and shared by all five views.
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/comic.ttf");
		t1.setTypeface(tf);
		t2.setTypeface(tf);
		t3.setTypeface(tf);
		t4.setTypeface(tf);
		bt.setTypeface(tf);
		
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// commit() writes synchronously. The static flag is set right after it, so the
				// saved copy and the in-memory copy match before finish().
				PreferenceManager.getDefaultSharedPreferences(HintAddActivity.this).edit().putBoolean("HINT_ADD", false).commit();
				Util.HINT_ADD = false;
				finish();
			}
		});
	}
}
