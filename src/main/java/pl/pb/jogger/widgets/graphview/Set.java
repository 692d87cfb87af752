package pl.pb.jogger.widgets.graphview;

// Settings fuer den Graphen

public class Set {
	protected static final float SCALE_FACTOR = 0.04F;

	// Each bar has a padding of 15% of the bar width.
	protected static final float SERIES_1_BAR_MARGIN_PERCENT = 0.15f;

	/**
	 * For all series. The color of the labels on the horizontal axis.
	 */
	protected static final String HORLABEL_COLOR = "#0099cc";

	protected static final float ANIMATION_FPS = 25F;

	protected static final float ANIMATION_LENGTH = 0.8F;

	/**
	 * Legend size.
	 */
	protected static final float LEGEND_TEXT_SIZE = 15.0F;
	
	// GRAPH EXTRA ITEM ICONS

	public static boolean EXTRA_EXHAUSTING = true;
	/**
	 * Public and mutable, read each time a GraphView is built or draws its bars.
	 */
	public static boolean EXTRA_TYPE = false;
	public static boolean EXTRA_TIME_OF_DAY = false;

	// GRAPH EXTRA QUICK INFOS - MAIN SETTINGS
	public static boolean EXTRA_QI_DISTANCE = true;
	public static boolean EXTRA_QI_PACE = true;
	public static boolean EXTRA_QI_CALORIES = false;
	
	 //Series 1 settings: linear graph
	 
	/**
	 * Color
	 */
	protected static final String SERIES_1_COLOR = "#33b5e5";
	
	/**
	 * Thickness
	 */
	protected static final int SERIES_1_THICKNESS = 5;

	/**
	 * Label color
	 */
	protected static final String SERIES_1_LABEL_COLOR = "#0099cc";
	
	/**
	 * Label size
	 */
	protected static final float SERIES_1_LABEL_SIZE = 20.0F;
	
	// SERIES 1 EXTRA - ITEM ICONS
	
	protected static final float EXTRA_BITMAP_PADDING = 2f;
	
	// SERIES 1 EXTRA - QUICK INFOS -- COLOR, SIZE AND POSITION
	
	protected static final String EXTRA_QUICK_INFO_COLOR = "#ffffff";
	
	/**
	 * Start size for quick-info text before it is shrunk to fit. The 24 used for labels is 80% of
	 * this value.
	 */
	protected static final float EXTRA_QUICK_INFO_LINE_SIZE = 30;
	
	protected static final float EXTRA_QUICK_INFO_DESCRIPTION_LINE_SIZE = 25;
	
	/**
	 * Used both as the lower limit for half a column's width and as the text size when a column is
	 * narrower than that.
	 */
	protected static final float EXTRA_QUICK_INFO_MINIMUM_COL_WIDTH = 4;
	
	// SERIES 2 settings

	protected static final float SERIES_2_MIN_MODE = 0.88f;

	protected static final int SERIES_2_THICKNESS = 3;

	/**
	 * Color
	 */
	protected static final String SERIES_2_COLOR = "#cc0000";

	/**
	 * Label color
	 */
	protected static final String SERIES_2_LABEL_COLOR = "#cc0000";
	
	/**
	 * Label size
	 */
	protected static final float SERIES_2_LABEL_SIZE = 15.0F;
	
	// BACKGROUND COLOR for even bars / events
	protected static final String BACK_EVEN_COLOR = "#10000000";
	
	// Horizontal axis
	
	protected static final float HORLABEL_SIZE = 18F;
	
	/**
	 * Gibt an, ab welcher Breite nicht nur ein Zeilenumbruch für die
	 * Horizontalen Label gewünscht wird, sondern 2.
	 */
	protected static final float HORLABEL_MIN_SIZE = 28F;

	protected static final float HORLABEL_SINGLE_LINE_HEIGHT = 15F;
	
	
	
	/**
	 * Replaces all six flags at once. Quick infos follow the new values on the next bar draw, but
	 * icons only appear for sets loaded when a GraphView was built.
	 */
	public static void setGraphExtraElemente(boolean ic_exhausting,
			boolean ic_type, boolean ic_timeofday, boolean distance,
			boolean pace, boolean calories) {

		EXTRA_EXHAUSTING = ic_exhausting;
		EXTRA_TYPE = ic_type;
		EXTRA_TIME_OF_DAY = ic_timeofday;
		EXTRA_QI_DISTANCE = distance;
		EXTRA_QI_PACE = pace;
		EXTRA_QI_CALORIES = calories;
	}

}
