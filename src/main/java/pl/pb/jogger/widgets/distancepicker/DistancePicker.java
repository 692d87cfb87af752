/*
 * Draws a horizontally scrolling ruler centred on the value held by ScrollablePicker, with its
 * styling read from a DistanceSet. The constructor builds the paints once. Each onDraw fills the
 * background, walks tick positions from the left edge in steps of one tenth of a unit, draws a big
 * labelled bar on whole units and smaller bars between them, then adds two triangles at the centre
 * to mark the chosen value. Ticks at zero or below are skipped.
 */
package pl.pb.jogger.widgets.distancepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;

import pl.pb.jogger.widgets.scroller.ScrollablePicker;

public class DistancePicker extends ScrollablePicker {

    Paint paint;
    Paint paintSmall;
    Paint paintBig;
    Paint paintTopTopMarkers;
    Bitmap background;
    Bitmap finish;

    public DistancePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The settings must be installed before the paints because every colour and size below is
        // read from set; any failure is only printed, which leaves the paints created after it
        // null, and onDraw's own handler then catches the resulting errors.
        try {
            super.setSettings(new DistanceSet());
            paint = new Paint();
            // One typeface is shared by both label paints.
            final Typeface t = Typeface.createFromAsset(context.getAssets(), "font/Stencilia-A.ttf");

            paintSmall = new Paint();
            paintSmall.setColor(Color.parseColor(set.SMALL_LABEL_COLOR()));
            paintSmall.setTextSize(set.SMALL_TEXT_SIZE());
            paintSmall.setTypeface(t);
            paintSmall.setTextAlign(Paint.Align.CENTER);
            paintSmall.setAntiAlias(true);
            paintSmall.setStrokeWidth(0f);

            paintBig = new Paint();
            paintBig.setColor(Color.parseColor(set.BIG_BAR_COLOR()));
            paintBig.setTextSize(set.BIG_TEXT_SIZE());
            paintBig.setTextAlign(Paint.Align.CENTER);
            paintBig.setTypeface(t);
            paintBig.setAntiAlias(true);
            paintBig.setStrokeWidth(0f);

            paintTopTopMarkers = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintTopTopMarkers.setColor(Color.parseColor(set.FINISH_TOP_MARKERS_COLOR()));


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The flag is cleared while drawing and set again afterwards, so a frame that starts while
        // the flag is cleared draws nothing; the catch keeps an exception from leaving it cleared.
        if (finishedAnimation) {
            try {
                finishedAnimation = false;
                paint.setAntiAlias(true);
                paint.setStrokeWidth(0);
                float height = getHeight();
                float width = getWidth();

                canvas.drawColor(Color.parseColor(set.BACKGROUND_COLOR()));
                // Distance at the left edge, with the value at the centre and
                // GESTURE_MULTIPLICATION_FACTOR pixels per unit: value 5, width 400 and factor 100
                // give 5 - 400/2/100 = 3.0.
                float dst = value - width / 2 / set.GESTURE_MULTIPLICATION_FACTOR();

                // First tenth mark to the right of the left edge, and its pixel offset: for dst
                // 3.04 this gives startDis 3.1 and posX 6. dst then becomes 3.14, so it stays less
                // than one tenth above its tick, and the draw methods round that excess away.
                float startDis = (((int) (dst * 10)) / 10f) + 0.1f;
                float posX = (startDis - dst) * set.GESTURE_MULTIPLICATION_FACTOR();
                dst = dst + 0.1f;
                while (posX < width) {

                    // Truncating dst*10 gives the tick's tenth index, and every tenth index is a
                    // whole unit.
                    if (((int) (dst * 10)) % 10 == 0) {
                        drawBigBar(posX, height, canvas, paintBig, dst);
                    } else {
                        drawSmallBar(posX, height, canvas, paintSmall, dst);
                    }

                    // One tenth of a unit, in pixels.
                    posX += (0.1 * set.GESTURE_MULTIPLICATION_FACTOR());
                    dst += 0.1d;
                }
                // Drawn last so the markers sit over the bars.
                drawFinishTopMarkers(height, width / 2, canvas);

            } catch (Exception e) {
                e.printStackTrace();
            }
            finishedAnimation = true;
        }
    }

    /**
     * Two filled triangles at the horizontal centre, one hanging from the top edge and one rising
     * from the bottom edge, both pointing at the chosen value.
     */
    private void drawFinishTopMarkers(float height, float center, Canvas canvas) {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(center - set.FINISH_TOP_MARKERS_HALF_BASE(), 0);
        path.lineTo(center + set.FINISH_TOP_MARKERS_HALF_BASE(), 0);
        path.lineTo(center, set.FINISH_TOP_MARKERS_HEIGHT());
        path.lineTo(center - set.FINISH_TOP_MARKERS_HALF_BASE(), 0);
        path.close();
        canvas.drawPath(path, paintTopTopMarkers);

        Path path1 = new Path();
        path1.setFillType(Path.FillType.EVEN_ODD);
        path1.moveTo(center - set.FINISH_TOP_MARKERS_HALF_BASE(), height);
        path1.lineTo(center + set.FINISH_TOP_MARKERS_HALF_BASE(), height);
        path1.lineTo(center, height - set.FINISH_TOP_MARKERS_HEIGHT());
        path1.lineTo(center - set.FINISH_TOP_MARKERS_HALF_BASE(), height);
        path1.close();
        canvas.drawPath(path1, paintTopTopMarkers);

    }

    private void drawSmallBar(float posX, float height, Canvas canvas, Paint paint, float dst) {
        // Skips ticks at zero and below, so the scale starts after zero.
        if (dst < 0.00001) {
            return;
        }
        // Ticks whose tenth index is a multiple of DRAW_DST_INTERVAL get a longer bar and a label,
        // and the rest get tiny bars; each bar is mirrored at the top and bottom edges.
        if (((int) (dst * 10)) % set.DRAW_DST_INTERVAL() == 0) {
            canvas.drawRect(posX - set.SMALL_BAR_HALF_WIDTH(), height - set.SMALL_BAR_HEIGHT(), posX + set.SMALL_BAR_HALF_WIDTH(), height, paint);
            canvas.drawRect(posX - set.SMALL_BAR_HALF_WIDTH(), 0, posX + set.SMALL_BAR_HALF_WIDTH(), set.SMALL_BAR_HEIGHT(), paint);
            // dst lies between its tick and the next tenth, so subtracting 0.05 before rounding to
            // one decimal yields the tick's own value, e.g. 3.14 gives 3.09, shown as 3.1.
            canvas.drawText(String.format("%.1f ", (dst - 0.05)), posX, (height) / 2f + set.SMALL_TEXT_SIZE() / 2f, paint);
        } else {
            canvas.drawRect(posX - set.TINY_BAR_HALF_WIDTH(), height - set.TINY_BAR_HEIGHT(), posX + set.TINY_BAR_HALF_WIDTH(), height, paint);
            canvas.drawRect(posX - set.TINY_BAR_HALF_WIDTH(), 0, posX + set.TINY_BAR_HALF_WIDTH(), set.TINY_BAR_HEIGHT(), paint);
        }
    }


    private void drawBigBar(float posX, float height, Canvas canvas, Paint paint, float dst) {
        if (dst < 0.00001) {
            return;
        }
        canvas.drawRect(posX - set.BIG_BAR_HALF_WIDTH(), height - set.BIG_BAR_HEIGHT(), posX + set.BIG_BAR_HALF_WIDTH(), height, paint);
        canvas.drawRect(posX - set.BIG_BAR_HALF_WIDTH(), 0, posX + set.BIG_BAR_HALF_WIDTH(), set.BIG_BAR_HEIGHT(), paint);
        // %.0f rounds dst, which is less than one tenth above its whole unit, back to that unit;
        // the 3 px lift raises the label slightly above the centred baseline.
        canvas.drawText(String.format("%.0f ", dst), posX, (height) / 2F + set.BIG_TEXT_SIZE() / 2f - 3f, paint);
    }

}
