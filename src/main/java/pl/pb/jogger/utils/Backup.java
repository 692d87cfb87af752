package pl.pb.jogger.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import pl.pb.jogger.R;
import pl.pb.jogger.database.DataBase;
import pl.pb.jogger.database.model.Workout;
import pl.pb.jogger.interfaces.JoggerCallback;

public class Backup {

	/**
	 * Ask for confirmation and clear all database entries.
	 * 
	 * @param c
	 * @param callback
	 */
	public static void clearDB(final Context c, final JoggerCallback callback) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setTitle(R.string.onClearDBDialogHeader);
		dialogBuilder.setMessage(R.string.onClearDBDialogText);
		// The dialog can only be closed with its buttons. The negative button has no listener, so
		// it just dismisses.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(R.string.positiveButton,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						DataBase.getInstance(c).clearDB();
						Toast.makeText(c, R.string.onClearDBToast, Toast.LENGTH_LONG).show();
						// Listeners are told only after the wipe, so they reload empty data.
						callback.onDataChange();
					}
				});
		dialogBuilder.setNegativeButton(R.string.negativeButton, null);
		dialogBuilder.setIcon(R.drawable.ic_clear_db);
		dialogBuilder.create().show();
	}

	/**
	 * Restore database from backup.
	 * 
	 * @param c
	 */
	public static void restore(Context c) {
		DataBase db = DataBase.getInstance(c);
		File myDir = new File(Environment.getExternalStorageDirectory().toString() + "/jogger");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		if (!myDir.exists()) {
			myDir.mkdirs();
			L.v("dir not exists");
		}

		File file = new File(myDir, "backup.jgr");
		
		// A missing backup file only shows a failure toast; the database is left untouched.
		if(!file.exists()){
			L.v("file not exists");
			Toast.makeText(c, R.string.onDbResoreFailure, Toast.LENGTH_LONG).show();
		}else{
			try {
				ArrayList<Workout> list = new ArrayList<Workout>();
				BufferedReader buf = new BufferedReader(new FileReader(file));

				String line = buf.readLine();
				while (line != null) {
					Workout w = parseCsvLine(sdf, line);
					if(w!=null) list.add(w);
					
					line = buf.readLine();
				}
				buf.close();
				
				// If no line parses, the database is not changed and no toast is shown.
				if(list.size()>0){
					db.restoreBackup(list);
					Toast.makeText(c, c.getResources().getString(R.string.onDbResore) + " " +
								list.size() + ".", Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(c, R.string.onDbRestoreError, Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Parse csv file line to workout object. Use it for restore backup.
	 * 
	 * @param sdf
	 * @param line
	 * @return
	 */
	private static Workout parseCsvLine(SimpleDateFormat sdf, String line) {
		// At most 10 fields: the note, last, keeps its own ';'. An empty note gives an empty s[9];
		// an old line without the note field has no s[9], and the inner catch leaves it unset.
		String s[] = line.split(";", 10);
		Workout w = new Workout();
		try{
			Calendar c = Calendar.getInstance();
			w.category = Integer.parseInt(s[0]);
			c.setTime(sdf.parse(s[1]));
			w.date = c;
			// The %.2f format in getCsvString follows the default locale. A value written as "5,25"
			// is read back here as 5.25.
			w.distance = Float.parseFloat(s[2].replace(",", "."));
			w.time = Integer.parseInt(s[3]);
			w.type = Integer.parseInt(s[4]);
			w.time_of_day = Integer.parseInt(s[5]);
			w.exhausting = Integer.parseInt(s[6]);
			
			try{
				w.quickNote = s[9];
				if(w.quickNote.length() == 0)
					w.quickNote = null;
			}catch (Exception e){} // the quick note field may be missing in a backup line
			
			// Stored pace and calories in s[7] and s[8] are ignored. They are recomputed from
			// distance and time instead.
			w.calories = Util.getCalories(w.distance, w.time);
			w.pace_mpk = Util.getPaceForDb(w.distance, w.time);
			w.pace_kph = Util.getSpeedForDb(w.distance, w.time);
			
		}catch(Exception e){
			Log.e("parseCsvLine", e.toString());
			// A malformed line yields null, and restore skips that line.
			return null;
		}
		
		Log.v("Util", w.toString());
		return w;
	}

	/**
	 * Backup database to a current and a dated file, optionally sharing the
	 * current backup file.
	 * 
	 * @param c
	 * @param share
	 * @return false when the current backup file could not be written
	 */
	public static boolean backup(Context c, boolean share) {
		DataBase db = DataBase.getInstance(c);
		File currentBackup;
		File datedBackup;
		File myDir;

		// An empty database writes nothing, so an existing backup is never overwritten with an
		// empty file.
		if (db.list.size() != 0) {
			myDir = new File(Environment.getExternalStorageDirectory().toString() + "/jogger");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			FileOutputStream out;

			if (!myDir.exists())
				myDir.mkdirs();

			currentBackup = new File(myDir, "backup.jgr");

			try {
				out = new FileOutputStream(currentBackup);
				// A workout that fails to format is logged and left out. The remaining lines are
				// still written.
				for (Workout w : db.list) {
					try {
						out.write(getCsvString(w, sdf).getBytes());
					} catch (Exception e) {
						L.e(e.toString());
					}
				}
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(c, R.string.onDbBackupFailure, Toast.LENGTH_LONG).show();
				return false;
			}

			// also write a dated copy of the backup
			datedBackup = new File(myDir, "backup-" + sdf.format(new Date()) + ".jgr");
			try {
				out = new FileOutputStream(datedBackup);
				for (Workout w : db.list) {
					try {
						out.write(getCsvString(w, sdf).getBytes());
					} catch (Exception e) {
						L.e(e.toString());
					}
				}
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Toast.makeText(c, c.getResources().getString(R.string.onDbBackup) + "<sd>/jogger/backup.jgr",
					Toast.LENGTH_LONG).show();

			// Only backup.jgr is shared, never the dated copy.
			if (share) { // share the current backup file
				Intent sh = new Intent(android.content.Intent.ACTION_SEND);
				sh.setType("application/octet-stream");
				Uri uri = Uri.fromFile(currentBackup);
				sh.putExtra(Intent.EXTRA_STREAM, uri);
				c.startActivity(Intent.createChooser(sh,
						c.getResources().getString(R.string.shareTag)));
			}
		}
		return true;
	}

	/**
	 * Format workout as a csv line for backup.
	 * @param w
	 * @param sdf
	 * @return
	 */
	private static String getCsvString(Workout w, SimpleDateFormat sdf) {
		StringBuilder sb = new StringBuilder();
		sb.append(w.category+"");
		sb.append(";");
		sb.append(sdf.format(w.date.getTime()));
		sb.append(";");
		// Distance keeps two decimals, as the add screen does.
		sb.append(String.format("%.2f", w.distance));
		sb.append(";");
		sb.append(w.time+"");
		sb.append(";");
		sb.append(w.type+"");
		sb.append(";");
		sb.append(w.time_of_day+"");
		sb.append(";");
		sb.append(w.exhausting+"");
		sb.append(";");
		sb.append(w.pace_mpk+"");
		sb.append(";");
		sb.append(w.calories+"");
		sb.append(";");

		
		// A null note leaves the last field empty. The trailing ';' is still written.
		if(w.quickNote!=null)
			sb.append(w.quickNote);
		sb.append("\n");
		
		return sb.toString();
	}

}
