/*
 * Tests GraphViewCore over twelve weekly workouts: how setViewPort and scrollToEnd clamp the
 * visible range and report it through the callback. It also checks that draw hands each series
 * only its visible points, with a y range of its own. drawSeries is overridden to record its
 * arguments instead of painting.
 */
package pl.pb.jogger.widgets.graphview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pl.pb.jogger.Fixtures;
import pl.pb.jogger.database.model.Workout;
import pl.pb.jogger.interfaces.JoggerCallback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GraphViewCoreTest {

    private final List<Workout> list = new ArrayList<Workout>();
    /** the last onViewPortChange, and each drawSeries call */
    private final int[] reported = new int[2];
    /**
     * One entry per drawSeries call, in draw order: value count, first x, minY and diffY.
     */
    private final List<double[]> drawn = new ArrayList<double[]>();

    @Before
    public void setUp() throws Exception {
        Fixtures.newProcess();
        for (int i = 0; i < 12; i++)
            list.add(Fixtures.workout(2014, 0, 6 + i * 7, 5, 1500));
    }

    private GraphViewCore chart() {
        GraphViewCore g = new GraphViewCore(Fixtures.context(), list) {
            @Override
            public void drawSeries(Canvas canvas, GraphViewData[] values, float graphwidth,
                    float graphheight, float border, double minX, double minY, double diffX,
                    double diffY, float horstart, int style, float animPercent) {
                drawn.add(new double[] {values.length, values[0].valueX, minY, diffY});
            }
        };
        g.setCallback(new JoggerCallback() {
            public void onViewPortChange(int first, int last) {
                reported[0] = first;
                reported[1] = last;
            }
            public void onDataChange() {}
            public void setScrollState(boolean enable) {}
        });
        return g;
    }

    private void assertReported(int first, int last) {
        assertEquals(first, reported[0]);
        assertEquals(last, reported[1]);
    }

    @Test
    public void viewportStaysInsideTheData() {
        GraphViewCore g = chart();
        // [start, start + size]
        g.setViewPort(2, 4);
        assertReported(2, 6);
        // a start past the end keeps a full viewport, one before the start is the first workout
        g.setViewPort(20, 4);
        assertReported(7, 11);
        // A negative start is raised to 0, giving 0..4.
        g.setViewPort(-1, 4);
        assertReported(0, 4);
        g.scrollToEnd();
        assertReported(7, 11);
    }

    @Test
    public void drawsVisibleValuesEachOnItsOwnRange() {
        GraphViewCore g = chart();
        GraphViewCore.GraphViewData[] km = new GraphViewCore.GraphViewData[12];
        GraphViewCore.GraphViewData[] pace = new GraphViewCore.GraphViewData[12];
        for (int i = 0; i < 12; i++) {
            // x equals the index, so x 3..7 are visible; km grows from 1 to 12 and pace falls from
            // 400 to 290.
            km[i] = new GraphViewCore.GraphViewData(i, i + 1);
            pace[i] = new GraphViewCore.GraphViewData(i, 400 - i * 10);
        }
        g.addSeries(new GraphViewSeries("km", km, 2));
        g.addSeries(new GraphViewSeries("pace", pace, 1));
        g.setViewPort(3, 4);
        // Cleared so the next check shows a fresh report made during layout, not the one left by
        // setViewPort.
        reported[0] = reported[1] = -1;
        Robolectric.buildActivity(Activity.class).setup().get()
                .setContentView(g, new ViewGroup.LayoutParams(320, 220));
        Fixtures.idle();
        // reported again after layout
        assertReported(3, 7);

        drawn.clear();
        g.draw(new Canvas(Bitmap.createBitmap(320, 220, Bitmap.Config.ARGB_8888)));
        // five values from x = 3; bars from 0 up to 8 km, the line from 88% of its lowest (330)
        assertArrayEquals(new double[] {5, 3, 0, 8}, drawn.get(0), 1e-6);
        assertArrayEquals(new double[] {5, 3, 330 * 0.88, 370 - 330 * 0.88}, drawn.get(1), 1e-3);
    }
}
