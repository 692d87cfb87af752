package pl.pb.jogger.widgets.graphview;

/**
 * One data series of the graph: its legend description, its values and how it is drawn.
 */
public class GraphViewSeries {

	final String description;
	final GraphViewCore.GraphViewData[] values;
	/**
	 * 1 draws a line, 2 draws bars (see GraphView.drawSeries).
	 */
	final int style;

	public GraphViewSeries(String description, GraphViewCore.GraphViewData[] values, int style) {
		this.description = description;
		this.values = values;
		this.style = style;
	}
}
