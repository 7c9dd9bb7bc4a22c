/*
 * A WebView that keeps a table of corner radii: eight values, two equal entries per corner,
 * starting at 20 for every corner. setRoundRadius applies one radius to all corners and setCorners
 * sets each corner separately; zero or negative inputs are stored as 0. onDraw passes drawing
 * straight to WebView.
 */
package fusion.mj.communal.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

public class RoundCornerWebView extends WebView {

    /**
     * Field initializers run after super() returns and before applyDefaultRadius, so this value
     * and radii are set by the time it reads them.
     */
    private float radius = 20f;

    public RoundCornerWebView(Context context) {
        this(context, null);
    }

    public RoundCornerWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyDefaultRadius(context, attrs);
    }

    private void applyDefaultRadius(Context context, AttributeSet attrs) {
        setCorners(radius, radius, radius, radius);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * set the same radius
     *
     * @param radius the radius of corners
     */
    public void setRoundRadius(float radius) {
        if (radius > 0) {
            setCorners(radius, radius, radius, radius);
        } else {
            setCorners(0, 0, 0, 0);
        }
    }

    /**
     * set the radius of 4 corners
     */
    public void setCorners(float leftTop, float rightTop, float rightBottom, float leftBottom) {
        // Each corner fills a pair of slots; for example, setCorners(10, -5, 0, 8) stores 10,10,
        // 0,0, 0,0, 8,8.
        radii[0] = leftTop > 0 ? leftTop : 0;
        radii[1] = leftTop > 0 ? leftTop : 0;

        radii[2] = rightTop > 0 ? rightTop : 0;
        radii[3] = rightTop > 0 ? rightTop : 0;

        radii[4] = rightBottom > 0 ? rightBottom : 0;
        radii[5] = rightBottom > 0 ? rightBottom : 0;

        radii[6] = leftBottom > 0 ? leftBottom : 0;
        radii[7] = leftBottom > 0 ? leftBottom : 0;
    }

    private Path clipPath = new Path();
    private RectF bounds = new RectF();
    private float[] radii = {0, 0, 0, 0, 0, 0, 0, 0}; // Top-left, top-right, bottom-right, and bottom-left in that order
}
