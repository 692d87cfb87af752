package pl.pb.jogger.widgets.graphview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.List;

import pl.pb.jogger.R;
import pl.pb.jogger.database.model.Workout;
import pl.pb.jogger.utils.Util;

public class GraphView extends GraphViewCore {

	/**
	 * Static and overwritten on every drawBars call with 15% of the column width, so all instances
	 * share the last value.
	 */
	private static float BAR_PADDING = 6;
	
	/**
	 * Running baseline while icons and quick infos are stacked up one column.
	 */
	private float startBottomAt;
	
	// Arrays of bitmaps
	
	private Bitmap[] exhausting = null;
	private Bitmap[] type = null;
	private Bitmap[] timeofday = null;
	
	// Arrays of temporary bitmaps
	
	private Bitmap[] exhausting_tmp = null;
	/**
	 * Scaled copies, indexed the same way as their source arrays.
	 */
	private Bitmap[] type_tmp = null;
	private Bitmap[] timeofday_tmp = null;
	
	// paints
	
	private final Paint paintBackground = new Paint();
	/**
	 * Each quick info has its own paint because calculateTextSize gives each one a size fitted to
	 * its own sample text.
	 */
	private final Paint paintQI_pace, paint_bak_even, paintQI_distance, paintQI_calories, paintQI_description;

	public GraphView(Context context, List<Workout> wl) {
		super(context, wl);
		
		paintBackground.setARGB(255, 20, 40, 60);
		paintBackground.setStrokeWidth(4);
		
		paintQI_pace = new Paint();
		paintQI_pace.setColor(Color.parseColor(Set.EXTRA_QUICK_INFO_COLOR));
		paintQI_pace.setTextAlign(Paint.Align.CENTER);
		
		paintQI_distance = new Paint();
		paintQI_distance.setColor(Color.parseColor(Set.EXTRA_QUICK_INFO_COLOR));
		paintQI_distance.setTextAlign(Paint.Align.CENTER);
		
		paintQI_calories = new Paint();
		paintQI_calories.setColor(Color.parseColor(Set.EXTRA_QUICK_INFO_COLOR));
		paintQI_calories.setTextAlign(Paint.Align.CENTER);
		
		paintQI_description = new Paint();
		paintQI_description.setColor(Color.parseColor(Set.EXTRA_QUICK_INFO_COLOR));
		paintQI_description.setTextAlign(Paint.Align.CENTER);

		paint_bak_even = new Paint();
		paint_bak_even.setColor(Color.parseColor(Set.BACK_EVEN_COLOR));

		// Reads the Set flags once here; icon sets switched on later are not loaded for this view.
		initBitmaps();
	}

	@Override
	public void drawSeries(Canvas canvas, GraphViewData[] values,
			float graphwidth, float graphheight, float border, double minX, double minY,
			double diffX, double diffY, float horstart, int style, float animPercent) {
		// Style 1 draws lines, style 2 draws bars; any other value draws nothing.
		switch (style) {
			case 1:
				// lines
				drawLines(canvas, values, graphwidth, graphheight, border, minX, minY, diffX, diffY,
						horstart, animPercent);
				break;
			case 2:
				// bars
				drawBars(canvas, values, graphwidth, graphheight, border, minX, minY, diffX, diffY,
						horstart, animPercent);
				break;
		}
	}

	public void drawLines(Canvas canvas, GraphViewData[] values,
			float graphwidth, float graphheight, float border, double minX, double minY,
			double diffX, double diffY, float horstart, float animPercent) {

		float colwidth = graphwidth / values.length;
		float colwidth_half = colwidth / 2;

		// Each pass joins point i to point i+1, so a single value draws nothing and n values give
		// n-1 segments.
		for (int i = 0; i < values.length - 1; i++) {
			float highest_capacity = (float) (values[i].valueY - minY);
			float ratY = (float) (highest_capacity / diffY);
			// y grows downwards, so border + graphheight is the zero line and the scaled value is
			// subtracted from it. diffY of 0 gives Infinity or NaN coordinates.
			float startY = border - (graphheight * ratY) + graphheight + 1f;

			float highest_next = (float) (values[i + 1].valueY - minY);
			float ratYn = (float) (highest_next / diffY);
			float endY = border - (graphheight * ratYn) + graphheight + 1f;

			// animation
			startY = startY * animPercent;
			endY = endY * animPercent;
			// line and circles
			canvas.drawLine(i * colwidth + horstart + colwidth_half, startY, i * colwidth
					+ horstart + (colwidth - 1f) + colwidth_half, endY, paint);
			canvas.drawCircle(i * colwidth + horstart + colwidth_half, startY, 5f, paint);
			canvas.drawCircle(i * colwidth + horstart + (colwidth - 1f) + colwidth_half, endY, 5f,
					paint);
		}
	}

	public void drawBars(Canvas canvas, GraphViewData[] values, float graphwidth,
			float graphheight, float border, double minX, double minY, double diffX, double diffY,
			float horstart, float animPercent) {

		float colwidth = graphwidth / values.length;
		// Capped so icons stop growing once columns get wider than GRAPH_MAX_ICON_WIDTH.
		float iconwidth = Math.min(Util.GRAPH_MAX_ICON_WIDTH, colwidth);
		// prozentual, je nachdem, wie die spaltenbreite sich vergroessert
		BAR_PADDING = Set.SERIES_1_BAR_MARGIN_PERCENT * colwidth;
		// Uses the same 15% as the bar padding but takes it from the icon width. With colwidth 40
		// the bar is inset 6px on each side, and a 40px icon slot is scaled to 28px.
		float ICON_BAR_PADDING = iconwidth * Set.SERIES_1_BAR_MARGIN_PERCENT;
		// Quick-info text is fitted to half a column, not to the full bar.
		calculateTextSize(colwidth / 2);

		for (int i = 0; i < values.length; i++) {
			// Reset for every column to 2px above the graph's bottom edge. drawIcons and then
			// drawQuickInfo stack upwards from here, each lowering this value, so the call order
			// decides which items sit lowest.
			startBottomAt = graphheight + border - 2;

			// -minY damit wir bei 0 starten!
			float highest_capacity = (float) (values[i].valueY - minY);
			// ratio
			float ratY = (float) (highest_capacity / diffY);
			// height
			float height = (graphheight * ratY);

			// hoehe animieren
			height = height * animPercent;

			// even / odd
			if (values[i].even && Util.GRAPH_EVEN_ODD) {
				// back vom ratio 1.0
				canvas.drawRect(i * colwidth + horstart, border + 1, i * colwidth + horstart
						+ colwidth, graphheight + border, paint_bak_even);
			}

			// balken
			// left, top, right, bottom
			canvas.drawRect(i * colwidth + horstart + BAR_PADDING, border - height + graphheight
					+ 2, i * colwidth + horstart + (colwidth - 1f) - BAR_PADDING, graphheight
					+ border, paint);

			// icons and quick infos only for wide enough columns
			if (colwidth > 28f) {
				// ICONS
				drawIcons(canvas, (int) values[i].valueX, iconwidth - (ICON_BAR_PADDING * 2),
						i * colwidth + horstart + ICON_BAR_PADDING + (Math.abs(colwidth - iconwidth)/2));

				// QUICK INFOS
				drawQuickInfo(canvas, (int) values[i].valueX, colwidth - (BAR_PADDING * 2),
						i * colwidth + horstart + colwidth / 2);
			}

		}
		// Scaled icons are cached only for one pass over the columns. The icon width follows
		// colwidth, so the next draw must rescale. This also allocates all three cache arrays
		// whatever the flags are.
		resetTmpBmp();
	}

	/**
	 * 
	 * @param canvas
	 * @param id
	 * @param colWidth
	 *            = der sichtbare Teil einer Bar..
	 * @param x
	 */
	private void drawIcons(Canvas canvas, int id, float colWidth, float x) {
		// nimm immer das workout der liste...
		if (Set.EXTRA_EXHAUSTING) {
			// id is the column's valueX cast to int and is used as an index into workoutList, so
			// each valueX must be a valid list position.
			Bitmap bmp = getIcon(0, workoutList.get(id).exhausting, colWidth);
			if (bmp != null) {
				canvas.drawBitmap(bmp, x, startBottomAt - bmp.getHeight(), paint);
				startBottomAt = startBottomAt - bmp.getHeight() - Set.EXTRA_BITMAP_PADDING;
			}
		}

		if (Set.EXTRA_TYPE) {
			Bitmap bmp = getIcon(1, workoutList.get(id).type, colWidth);
			if (bmp != null) {
				canvas.drawBitmap(bmp, x, startBottomAt - bmp.getHeight(), paint);
				startBottomAt = startBottomAt - bmp.getHeight() - Set.EXTRA_BITMAP_PADDING;
			}
		}

		if (Set.EXTRA_TIME_OF_DAY) {
			Bitmap bmp = getIcon(2, workoutList.get(id).time_of_day, colWidth);
			if (bmp != null) {
				canvas.drawBitmap(bmp, x, startBottomAt - bmp.getHeight(), paint);
				startBottomAt = startBottomAt - bmp.getHeight() - Set.EXTRA_BITMAP_PADDING;
			}
		}
	}

	/**
	 * 
	 * @param canvas
	 * @param id
	 * @param colWidth
	 *            = der sichtbare Teil einer Bar..
	 * @param x
	 */
	private void drawQuickInfo(Canvas canvas, int id, float colWidth, float x) {

		// Groups are stacked from the bottom in the order pace, calories, distance.
		if (Set.EXTRA_QI_PACE) {
			// Text selber
			canvas.drawText(Util.PACE, x, startBottomAt, paintQI_description);
			// drawText takes the baseline as y. The label goes lowest with its value one text
			// height above it, then a 3 x EXTRA_BITMAP_PADDING (6px) gap before the next group.
			startBottomAt = startBottomAt - paintQI_description.getTextSize();
			
			canvas.drawText(Util.getPace(workoutList.get(id).pace_mpk), x, startBottomAt, paintQI_pace);
			startBottomAt = startBottomAt - paintQI_pace.getTextSize() - Set.EXTRA_BITMAP_PADDING * 3;
		}
		
		if (Set.EXTRA_QI_CALORIES) {
			// Text selber
			canvas.drawText("kcal", x, startBottomAt, paintQI_description);
			startBottomAt = startBottomAt - paintQI_description.getTextSize();

			canvas.drawText("" + workoutList.get(id).calories, x, startBottomAt, paintQI_calories);
			startBottomAt = startBottomAt - paintQI_calories.getTextSize() - Set.EXTRA_BITMAP_PADDING * 3;
		}
		
		if (Set.EXTRA_QI_DISTANCE) {
			// Text selber
			canvas.drawText(Util.DISTANCE, x, startBottomAt, paintQI_description);
			startBottomAt = startBottomAt - paintQI_description.getTextSize();
			
			// Uses the default locale, so the decimal separator may be a comma. 5.25 becomes
			// "5.3".
			String k = String.format("%.1f", workoutList.get(id).distance);
			canvas.drawText(k, x, startBottomAt, paintQI_distance);
			startBottomAt = startBottomAt - paintQI_distance.getTextSize() - Set.EXTRA_BITMAP_PADDING * 3;
		}
	}
	
	/**
	 * setNo 0, 1 and 2 pick the exhausting, type and time-of-day sets; any other value returns
	 * null and the caller draws nothing. icNo is used directly as the array index. The source set
	 * is only filled if its flag was on when the view was built.
	 */
	private Bitmap getIcon(int setNo, int icNo, float colWidth) {
		Bitmap[] set;
		Bitmap[] set_tmp;

		switch (setNo) {
			case 0:
				set = exhausting;
				set_tmp = exhausting_tmp;
				break;
			case 1:
				set = type;
				set_tmp = type_tmp;
				break;
			case 2:
				set = timeofday;
				set_tmp = timeofday_tmp;
				break;
			default:
				return null;
		}

		// bitmap noch nicht gecacht?
		if (set_tmp[icNo] == null) {
			// resizen und cachen
			int width = set[icNo].getWidth();
			int height = set[icNo].getHeight();

			// One factor for both axes keeps the aspect ratio, e.g. a 48px wide icon drawn into
			// 24px gives scale 0.5 and a 24x24 copy of a 48x48 icon.
			float scale = colWidth / width;
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			set_tmp[icNo] = Bitmap.createBitmap(set[icNo], 0, 0, width, height,
					matrix, false);
		}
		return set_tmp[icNo];
	}

	private void resetTmpBmp() {
		exhausting_tmp = new Bitmap[5];
		type_tmp = new Bitmap[4];
		timeofday_tmp = new Bitmap[5];
	}

	private void initBitmaps() {

		// Decodes each set at most once per view, and only while its flag is on.
		if (exhausting == null && Set.EXTRA_EXHAUSTING) {
			exhausting = new Bitmap[5];
			exhausting_tmp = new Bitmap[5];
			exhausting[0] = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_exhausting_1_graph);
			exhausting[1] = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_exhausting_2_graph);
			exhausting[2] = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_exhausting_3_graph);
			exhausting[3] = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_exhausting_4_graph);
			exhausting[4] = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_exhausting_5_graph);
		}

		if (type == null && Set.EXTRA_TYPE) {
			type = new Bitmap[4];
			type_tmp = new Bitmap[4];
			type[0] = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_training_cardio_graph);
			type[1] = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_training_interval_graph);
			type[2] = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_training_speed_graph);
			type[3] = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_training_competitions_graph);
		}

		if (timeofday == null && Set.EXTRA_TIME_OF_DAY) {
			timeofday = new Bitmap[4];
			timeofday_tmp = new Bitmap[4];
			timeofday[0] = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_timeofday_1_graph);
			timeofday[1] = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_timeofday_2_graph);
			timeofday[2] = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_timeofday_3_graph);
			timeofday[3] = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_timeofday_4_graph);
		}

	}
	
	/**
	 * Each enabled quick-info paint starts at EXTRA_QUICK_INFO_LINE_SIZE (30) and shrinks by 5%
	 * per step until its widest sample text fits colwidth, e.g. 30, 28.5, 27.075. The loop stops
	 * because text width falls with size and colwidth is above 4 here.
	 */
	private void calculateTextSize(float colwidth) {
		// finde heraus, bis zu welchem punkt wir diese texte noch darstellen
		// wollen, und setz dann den richtigen size

		if (Set.EXTRA_QI_PACE) {
			// diese zeichencode-haufen brauchen wir bei allen 3 quick infos
			// also auch ein paar werte weiter unten...
			if (colwidth > Set.EXTRA_QUICK_INFO_MINIMUM_COL_WIDTH) {
				// es ist breit genug fuer textchen:
				// wir fangen hier in einer definierten grösse an, und setzen
				paintQI_pace.setTextSize(Set.EXTRA_QUICK_INFO_LINE_SIZE);
				while (paintQI_pace.measureText("0:00") > colwidth) {
					// dann soll solange verkleinert wird,
					paintQI_pace.setTextSize((float) (paintQI_pace.getTextSize() * 0.95));
				}
				// er findet seine ideale groesse

				if (paintQI_pace.getTextSize() > Set.EXTRA_QUICK_INFO_LINE_SIZE) {
					// aber wenn es nicht so gross sein soll, wie gewünscht,
					// dann nicht machen:
					paintQI_pace.setTextSize(Set.EXTRA_QUICK_INFO_LINE_SIZE);
				}
			} else {
				// das ist so klein, dass wir es nicht darstellen wollen /
				// können! absolut unlesbar auch...
				paintQI_pace.setTextSize(Set.EXTRA_QUICK_INFO_MINIMUM_COL_WIDTH);
			}
		}

		if (Set.EXTRA_QI_DISTANCE) {
			// diese zeichencode-haufen brauchen wir bei allen 3 quick infos
			// also auch ein paar werte weiter unten...
			if (colwidth > Set.EXTRA_QUICK_INFO_MINIMUM_COL_WIDTH) {
				// es ist breit genug fuer textchen:
				// wir fangen hier in einer definierten grösse an, und setzen
				paintQI_distance.setTextSize(Set.EXTRA_QUICK_INFO_LINE_SIZE);
				while (paintQI_distance.measureText("00.0") > colwidth) {
					// dann soll solange verkleinert wird,
					paintQI_distance.setTextSize((float) (paintQI_distance.getTextSize() * 0.95));
				}
				// er findet seine ideale groesse

				if (paintQI_distance.getTextSize() > Set.EXTRA_QUICK_INFO_LINE_SIZE) {
					// aber wenn es nicht so gross sein soll, wie gewünscht,
					// dann nicht machen:
					paintQI_distance.setTextSize(Set.EXTRA_QUICK_INFO_LINE_SIZE);
				}
			} else {
				// das ist so klein, dass wir es nicht darstellen wollen /
				// können! absolut unlesbar auch...
				paintQI_distance.setTextSize(Set.EXTRA_QUICK_INFO_MINIMUM_COL_WIDTH);
			}
		}

		if (Set.EXTRA_QI_CALORIES) {
			// diese zeichencode-haufen brauchen wir bei allen 3 quick infos
			// also auch ein paar werte weiter unten...
			if (colwidth > Set.EXTRA_QUICK_INFO_MINIMUM_COL_WIDTH) {
				// es ist breit genug fuer textchen:
				// wir fangen hier in einer definierten grösse an, und setzen
				paintQI_calories.setTextSize(Set.EXTRA_QUICK_INFO_LINE_SIZE);
				while (paintQI_calories.measureText("0000") > colwidth) {
					// dann soll solange verkleinert wird,
					paintQI_calories.setTextSize((float) (paintQI_calories.getTextSize() * 0.95));
				}
				// er findet seine ideale groesse

				if (paintQI_calories.getTextSize() > Set.EXTRA_QUICK_INFO_LINE_SIZE) {
					// aber wenn es nicht so gross sein soll, wie gewünscht,
					// dann nicht machen:
					paintQI_calories.setTextSize(Set.EXTRA_QUICK_INFO_LINE_SIZE);
				}
			} else {
				// das ist so klein, dass wir es nicht darstellen wollen /
				// können! absolut unlesbar auch...
				paintQI_calories.setTextSize(Set.EXTRA_QUICK_INFO_MINIMUM_COL_WIDTH);
			}
		}

		// All quick infos share the description paint, so it is sized whenever any one of them is
		// enabled.
		if (Set.EXTRA_QI_CALORIES || Set.EXTRA_QI_DISTANCE || Set.EXTRA_QI_PACE) {
			// Wir dürfen anfangen. Dann gibt es automatisch auch diese
			// descriptions...
			// diese zeichencode-haufen brauchen wir bei allen 3 quick infos
			// also auch ein paar werte weiter unten...
			if (colwidth > Set.EXTRA_QUICK_INFO_MINIMUM_COL_WIDTH) {
				// es ist breit genug fuer textchen:
				// wir fangen hier in einer definierten grösse an, und setzen
				paintQI_description.setTextSize(Set.EXTRA_QUICK_INFO_LINE_SIZE);
				// "min/km" is the longest label. If it already fits at full size, labels are drawn
				// at 24, which is 80% of 30.
				while (paintQI_description.measureText("min/km") > colwidth) {
					// diese zeile kommt als erstes, von daher ok
					// dann soll solange verkleinert wird,
					paintQI_description.setTextSize((float) (paintQI_description.getTextSize() * 0.95));
				}
				// er findet seine ideale groesse

				if (paintQI_description.getTextSize() >= Set.EXTRA_QUICK_INFO_LINE_SIZE) {
					// wenn es gleich oder grösser gewünscht, dann auf 80
					// prozent setzen, quasi.
					paintQI_description.setTextSize(24f);
				}
			} else {
				// das ist so klein, dass wir es nicht darstellen wollen /
				// können! absolut unlesbar auch...
				paintQI_description.setTextSize(Set.EXTRA_QUICK_INFO_MINIMUM_COL_WIDTH);
			}
		}

	}

}
