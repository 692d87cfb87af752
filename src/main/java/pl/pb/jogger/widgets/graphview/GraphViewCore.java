package pl.pb.jogger.widgets.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.pb.jogger.database.model.Workout;
import pl.pb.jogger.interfaces.JoggerCallback;
import pl.pb.jogger.utils.Util;
import pl.pb.jogger.widgets.graphview.compatible.ScaleGestureDetector;

/**
 * Draws the frame of the graph (grid, vertical and horizontal labels, legend), keeps the viewport
 * and handles scrolling and pinch zoom. The series themselves are drawn by the subclass.
 *
 * X values are indices into workoutList; the viewport shows the indices in [start, start + size].
 */
public abstract class GraphViewCore extends View {

	/**
	 * One point of a series. even marks columns drawn with the even background.
	 */
	public static class GraphViewData {
		public final double valueX;
		public final double valueY;
		public final boolean even;

		public GraphViewData(double x, double y) {
			this(x, y, false);
		}

		public GraphViewData(double x, double y, boolean even) {
			this.valueX = x;
			this.valueY = y;
			this.even = even;
		}
	}

	public enum LegendAlign {
		TOP_LEFT
	}

	/**
	 * Number of intervals between the vertical labels.
	 */
	private static final int VER_LABELS = 4;
	private static final float LABEL_PADDING = 4f;

	/**
	 * Set to the series' colour and thickness before each drawSeries call.
	 */
	protected final Paint paint = new Paint();
	protected final List<Workout> workoutList;

	private final Paint paintGrid = new Paint();
	private final Paint paintLabel1 = new Paint();
	private final Paint paintLabel2 = new Paint();
	private final Paint paintHorLabel = new Paint();
	private final Paint paintLegend = new Paint();
	private final int color1 = Color.parseColor(Set.SERIES_1_COLOR);
	private final int color2 = Color.parseColor(Set.SERIES_2_COLOR);

	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private final ScaleGestureDetector scaleDetector;

	private double viewportStart = 0;
	private double viewportSize = 0;
	private boolean scrollable = false;
	private boolean scalable = false;
	private boolean showLegend = false;
	private LegendAlign legendAlign = LegendAlign.TOP_LEFT;
	private ViewPager viewPager;
	private JoggerCallback callback;

	// drag state
	private boolean dragging = false;
	private float lastTouchX;

	/**
	 * 0..1, raised by animStep after each frame while the start animation runs.
	 */
	private float animPercent;
	private final Runnable animStep = new Runnable() {
		@Override
		public void run() {
			animPercent = Math.min(1f, animPercent + 1f / (Set.ANIMATION_FPS * Set.ANIMATION_LENGTH));
			invalidate();
		}
	};

	public GraphViewCore(Context context, List<Workout> wl) {
		super(context);
		workoutList = wl;

		paint.setAntiAlias(true);

		paintGrid.setColor(Color.DKGRAY);
		paintGrid.setStrokeWidth(1);

		paintLabel1.setAntiAlias(true);
		paintLabel1.setColor(Color.parseColor(Set.SERIES_1_LABEL_COLOR));
		paintLabel1.setTextSize(Set.SERIES_1_LABEL_SIZE);
		paintLabel1.setTextAlign(Paint.Align.RIGHT);

		paintLabel2.setAntiAlias(true);
		paintLabel2.setColor(Color.parseColor(Set.SERIES_2_LABEL_COLOR));
		paintLabel2.setTextSize(Set.SERIES_2_LABEL_SIZE);
		paintLabel2.setTextAlign(Paint.Align.LEFT);

		paintHorLabel.setAntiAlias(true);
		paintHorLabel.setColor(Color.parseColor(Set.HORLABEL_COLOR));
		paintHorLabel.setTextSize(Set.HORLABEL_SIZE);
		paintHorLabel.setTextAlign(Paint.Align.CENTER);

		paintLegend.setAntiAlias(true);
		paintLegend.setTextSize(Set.LEGEND_TEXT_SIZE);

		animPercent = Util.ONSTART_ANIMATION ? 0f : 1f;

		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						// changes below SCALE_FACTOR are collected until they reach it
						if (Math.abs(factor - 1f) < Set.SCALE_FACTOR)
							return false;
						// zoom around the middle of the viewport
						double center = viewportStart + viewportSize / 2;
						viewportSize = Math.max(1, Math.min(workoutList.size() - 1, viewportSize / factor));
						viewportStart = center - viewportSize / 2;
						viewPortChanged();
						return true;
					}
				});
	}

	public abstract void drawSeries(Canvas canvas, GraphViewData[] values, float graphwidth,
			float graphheight, float border, double minX, double minY, double diffX, double diffY,
			float horstart, int style, float animPercent);

	public void addSeries(GraphViewSeries s) {
		series.add(s);
		invalidate();
	}

	/**
	 * @param start
	 *            0-based index of the first visible workout
	 * @param size
	 *            the last visible one is start + size
	 */
	public void setViewPort(double start, double size) {
		viewportStart = start;
		viewportSize = size;
		viewPortChanged();
	}

	public double getViewportSize() {
		return viewportSize;
	}

	/**
	 * Shows the newest workouts.
	 */
	public void scrollToEnd() {
		viewportStart = workoutList.size() - 1 - viewportSize;
		viewPortChanged();
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setScalable(boolean scalable) {
		this.scalable = scalable;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
		invalidate();
	}

	public void setLegendAlign(LegendAlign legendAlign) {
		this.legendAlign = legendAlign;
		invalidate();
	}

	/**
	 * The pager is asked not to take horizontal drags away from the graph.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	public void setCallback(JoggerCallback callback) {
		this.callback = callback;
	}

	/**
	 * Date range of the visible workouts, e.g. "3 Jan 2014 - 28 Mar 2014"; empty without workouts.
	 */
	public String getTitle() {
		if (workoutList.size() == 0)
			return "";
		SimpleDateFormat f = new SimpleDateFormat("d MMM yyyy");
		return f.format(workoutList.get(getFirst()).date.getTime()) + " - "
				+ f.format(workoutList.get(getLast()).date.getTime());
	}

	private int getFirst() {
		return (int) Math.round(viewportStart);
	}

	/**
	 * -1 without workouts.
	 */
	private int getLast() {
		return Math.min(workoutList.size() - 1, getFirst() + (int) Math.round(viewportSize));
	}

	/**
	 * Keeps the start inside the data, redraws and reports the visible range.
	 */
	private void viewPortChanged() {
		int n = workoutList.size();
		viewportStart = Math.max(0, Math.min(viewportStart, Math.max(0, n - 1 - viewportSize)));
		invalidate();
		if (callback != null && n > 0)
			callback.onViewPortChange(getFirst(), getLast());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewPortChanged();
	}

	// layout of the drawing area

	private float getBorder() {
		return showLegend ? Set.LEGEND_TEXT_SIZE * 2 : Set.SERIES_1_LABEL_SIZE;
	}

	private float getHorstart() {
		return paintLabel1.measureText("000.0") + LABEL_PADDING * 2;
	}

	private float getGraphWidth() {
		return getWidth() - getHorstart() - paintLabel2.measureText("00:00") - LABEL_PADDING * 2;
	}

	private float getGraphHeight() {
		return getHeight() - getBorder() - Set.HORLABEL_SIZE * 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float border = getBorder();
		float horstart = getHorstart();
		float graphwidth = getGraphWidth();
		float graphheight = getGraphHeight();
		// not laid out yet or too small for anything
		if (graphwidth <= 0 || graphheight <= 0)
			return;

		int first = getFirst();
		int last = getLast();
		float colwidth = graphwidth / (last - first + 1);

		// grid
		for (int i = 0; i <= VER_LABELS; i++) {
			float y = border + graphheight - graphheight * i / VER_LABELS;
			canvas.drawLine(horstart, y, horstart + graphwidth, y, paintGrid);
		}

		for (int s = 0; s < series.size(); s++) {
			GraphViewSeries gs = series.get(s);
			// only the values inside the viewport
			List<GraphViewData> visible = new ArrayList<GraphViewData>();
			for (GraphViewData d : gs.values) {
				if (d.valueX >= first && d.valueX <= last)
					visible.add(d);
			}
			if (visible.isEmpty())
				continue;
			GraphViewData[] values = visible.toArray(new GraphViewData[visible.size()]);

			// each series has its own Y range: the bars start at 0, the line a bit below its minimum
			double minY = values[0].valueY;
			double maxY = values[0].valueY;
			for (GraphViewData d : values) {
				minY = Math.min(minY, d.valueY);
				maxY = Math.max(maxY, d.valueY);
			}
			minY = s == 0 ? 0 : minY * Set.SERIES_2_MIN_MODE;
			double diffY = maxY - minY;
			if (diffY == 0)
				diffY = 1;

			paint.setColor(s == 0 ? color1 : color2);
			paint.setStrokeWidth(s == 0 ? Set.SERIES_1_THICKNESS : Set.SERIES_2_THICKNESS);
			drawSeries(canvas, values, graphwidth, graphheight, border, first, minY, last - first,
					diffY, horstart, gs.style, animPercent);

			// vertical labels: distance on the left, pace on the right
			Paint p = s == 0 ? paintLabel1 : paintLabel2;
			float x = s == 0 ? horstart - LABEL_PADDING : horstart + graphwidth + LABEL_PADDING;
			for (int i = 0; i <= VER_LABELS; i++) {
				double v = minY + diffY * i / VER_LABELS;
				String text = s == 0 ? String.format("%.1f", v) : Util.getPace((int) v);
				canvas.drawText(text, x, border + graphheight - graphheight * i / VER_LABELS
						+ p.getTextSize() / 3, p);
			}
		}

		// dates under the columns, skipping some when they do not fit
		int step = (int) Math.max(1, Math.ceil(paintHorLabel.measureText("00.00") / colwidth));
		for (int i = first; i <= last; i += step) {
			Calendar c = workoutList.get(i).date;
			canvas.drawText(c.get(Calendar.DAY_OF_MONTH) + "." + (c.get(Calendar.MONTH) + 1),
					horstart + (i - first) * colwidth + colwidth / 2, border + graphheight
							+ Set.HORLABEL_SIZE + LABEL_PADDING, paintHorLabel);
		}

		if (showLegend)
			drawLegend(canvas, horstart);

		// start animation: next frame
		if (animPercent < 1f) {
			removeCallbacks(animStep);
			postDelayed(animStep, (long) (1000 / Set.ANIMATION_FPS));
		}
	}

	/**
	 * A coloured square and the description of each series, in one row above the graph.
	 */
	private void drawLegend(Canvas canvas, float horstart) {
		float size = Set.LEGEND_TEXT_SIZE;
		float x = horstart;
		float y = size * 1.5f;
		for (int s = 0; s < series.size(); s++) {
			String desc = series.get(s).description;
			paintLegend.setColor(s == 0 ? color1 : color2);
			canvas.drawRect(x, y - size * 0.8f, x + size * 0.8f, y, paintLegend);
			canvas.drawText(desc, x + size * 1.3f, y, paintLegend);
			x += size * 2.5f + paintLegend.measureText(desc);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!scrollable && !scalable)
			return super.onTouchEvent(event);

		// keep the ViewPager from taking the gesture
		if (viewPager != null)
			viewPager.requestDisallowInterceptTouchEvent(true);

		if (scalable)
			scaleDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dragging = scrollable;
				lastTouchX = event.getX();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// a second finger: pinch, no scrolling until all fingers are up
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging && !scaleDetector.isInProgress() && workoutList.size() > 0) {
					float colwidth = getGraphWidth() / (getLast() - getFirst() + 1);
					if (colwidth > 0) {
						// dragging to the right shows older workouts
						viewportStart -= (event.getX() - lastTouchX) / colwidth;
						viewPortChanged();
					}
					lastTouchX = event.getX();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		return true;
	}
}
