/*
 * Draws on the shape's current size: a filled circle fitted to the smaller half-dimension, then
 * two round-capped diagonal strokes crossing at its centre. The Paint passed in keeps the style,
 * width, cap and colour set here.
 */
package fusion.mj.communal.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * A filled circle with a cross on it, for close buttons.
 */
public class ColorShape extends Shape {
    private final int fill;
    private final int mark;

    /**
     * @param fill colour of the circle
     * @param mark colour of the cross
     */
    public ColorShape(int fill, int mark) {
        this.fill = fill;
        this.mark = mark;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float cx = getWidth() / 2;
        float cy = getHeight() / 2;
        // For a 60 by 40 shape, the centre is (30, 20) and the radius is 20, so the circle touches
        // the top and bottom edges.
        float radius = Math.min(cx, cy);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fill);
        canvas.drawCircle(cx, cy, radius, paint);

        // The arms reach 40% of the radius from the centre.
        float arm = radius * 0.4f;
        paint.setStyle(Paint.Style.STROKE);
        // The stroke scales with the size: a radius of 20 gives lines about 3.3 px wide and arms
        // reaching 8 px from the centre along each axis.
        paint.setStrokeWidth(radius / 6);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(mark);
        canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, paint);
        canvas.drawLine(cx - arm, cy + arm, cx + arm, cy - arm, paint);
    }
}
