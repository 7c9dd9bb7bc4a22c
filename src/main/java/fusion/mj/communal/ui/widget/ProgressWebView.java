/*
 * Adds a horizontal ProgressBar as a child of the WebView, 2 dp high at the top-left, and drives
 * it from the chrome client's progress reports. The flag set by setProgressBarVisible and the
 * current progress decide together whether the bar shows.
 */
package fusion.mj.communal.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a thin page-load progress bar along its top. The bar follows the WebChromeClient
 * set here, so setting another client stops it.
 */
public class ProgressWebView extends WebView {
    private final ProgressBar progressBar;
    private boolean progressBarVisible = true;

    public ProgressWebView(Context context) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // Converts 2 dp to pixels using the screen density, then truncates: 2 dp is 6 px at
        // density 3.0, and 1 px at density 0.75.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        // AbsoluteLayout params place the bar at x 0, y 0 inside the WebView.
        addView(progressBar, new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // The bar hides when progress reaches 100 even if enabled; for example, progress
                // 40 with the flag on shows it.
                progressBar.setVisibility(progressBarVisible && newProgress < 100 ? VISIBLE : GONE);
            }
        });
    }

    public void setProgressBarVisible(boolean visible) {
        progressBarVisible = visible;
        // This ignores the current progress, so after a finished load the bar shows full until the
        // next progress report.
        progressBar.setVisibility(visible ? VISIBLE : GONE);
    }
}
