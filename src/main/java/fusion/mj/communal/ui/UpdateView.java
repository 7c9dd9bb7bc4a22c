/*
 * Builds an update prompt whose single action button steps through a download life cycle and
 * reports each step to an UpdateListener. initContent lays out a header with a title and close
 * icon, a vertical container holding the details text, and the button beneath it; bindContent then
 * fills in the text and sets the listener. The state field drives the button: the first click
 * starts the download, later clicks toggle pause and resume, and once updateProgress sees the
 * loaded size equal the total, the next click requests installation. startDownload creates the
 * progress views, and updateProgress writes to them only while downloading.
 */
package fusion.mj.communal.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fusion.mj.communal.ui.base.BaseDialogView;
import fusion.mj.communal.utils.various.FLogger;

import java.text.DecimalFormat;
import java.util.Locale;

public class UpdateView extends BaseDialogView implements View.OnClickListener {
    /**
     * DOWNLOADING and PAUSED are toggled by clicks, and READY_INSTALL is set only by
     * updateProgress.
     */
    private static final int STATE_NONE = -1;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_READY_INSTALL = 3;
    /**
     * May be null; every report checks it first, and bindContent replaces it.
     */
    UpdateListener listener;
    private TextView titleView;
    private TextView actionButton;
    private LinearLayout progressContainer;
    private ImageView closeButton;
    private TextView detailView;
    private ProgressBar progressBar;
    private TextView sizeText;
    private TextView percentText;
    private int state = STATE_NONE;
    private int extraState = 0;

    public UpdateView(Context context) {
        super(context);
    }

    private void bindClick(TextView tv) {

        tv.setOnClickListener(this);
    }


    private void install() {
        if (listener != null) {
            listener.onInstall();
        }
    }


    @Override
    protected void initContent() {

        RelativeLayout headLayout = new RelativeLayout(getContext());
        // Ids from nextId let the RelativeLayout BELOW rules further down refer to the header and
        // the progress container.
        headLayout.setId(nextId());
        RelativeLayout.LayoutParams headP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , dpToPx(26));

        titleView = new TextView(getContext());
        titleView.setText("发现新版本");
        titleView.setTextSize(dpToPx(6));
        titleView.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headLayout.addView(titleView, titleParams);

        closeButton = new ImageView(getContext());

        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Close clicks reach onClick, which only reports onClose; the view does not hide itself.
        closeButton.setOnClickListener(this);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        headLayout.addView(closeButton, closeParams);

        getRootView().addView(headLayout, headP);

        progressContainer = new LinearLayout(getContext());
        progressContainer.setOrientation(LinearLayout.VERTICAL);
        progressContainer.setId(nextId());
        RelativeLayout.LayoutParams contentP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , dpToPx(100));
        contentP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentP.setMargins(dpToPx(2), dpToPx(10), dpToPx(2), dpToPx(10));


        detailView = new TextView(getContext());
        detailView.setId(nextId());
        detailView.setText("检测到新版本");
        detailView.setTextSize(dpToPx(6));
        detailView.setTextColor(Color.BLACK);
        detailView.setMovementMethod(ScrollingMovementMethod.getInstance());

        RelativeLayout.LayoutParams detailParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        detailParams.setMargins(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2));
        detailParams.addRule(RelativeLayout.CENTER_HORIZONTAL);


        progressContainer.addView(detailView, detailParams);

        contentP.addRule(RelativeLayout.BELOW, headLayout.getId());

        getRootView().addView(progressContainer, contentP);


        actionButton = new TextView(getContext());
        // The action button and the close icon share this object's onClick, which tells them apart
        // by reference.
        bindClick(actionButton);
        actionButton.setTextColor(Color.GREEN);
        actionButton.setText("立即更新");
        actionButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        RelativeLayout.LayoutParams btnp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        btnp.topMargin = dpToPx(10);
        btnp.addRule(RelativeLayout.BELOW, progressContainer.getId());
        getRootView().addView(actionButton, btnp);


    }

    /**
     * Reached by a click in STATE_PAUSED: it returns to STATE_DOWNLOADING and reports onResume.
     */
    public void resumeDownload() {
        actionButton.setTextColor(Color.BLUE);
        state = STATE_DOWNLOADING;
        actionButton.setText("暂停下载");
        if (listener != null) {
            listener.onResume();
        }

    }

    public void startDownload() {

        // Entered from STATE_NONE: the button turns blue, and the three progress views are
        // inserted at indexes 0 to 2 of the container, above detailView, which moves to index 3.
        actionButton.setText("暂停下载");
        actionButton.setTextColor(Color.BLUE);
        actionButton.setTextSize(dpToPx(5));
        state = STATE_DOWNLOADING;

        if (sizeText == null) {
            sizeText = new TextView(getContext());
        }
        sizeText.setText(" 正在下载新版本 ：");
        sizeText.setTextSize(dpToPx(4));
        sizeText.setTextColor(Color.GRAY);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressContainer.addView(sizeText, 0, lp);

        if (progressBar == null) {
            progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        }

        // A maximum of 100 matches the whole-number percentage that updateProgress writes.
        progressBar.setMax(100);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(4)
        );
        progressContainer.addView(progressBar, 1, lp2);

        if (percentText == null) {
            percentText = new TextView(getContext());
        }
        percentText.setTextColor(Color.GRAY);
        percentText.setTextSize(dpToPx(4));
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        progressContainer.addView(percentText, 2, lp3);

        // The listener is told only after the bar exists, so progress reported from
        // onStartDownload already has a bar to fill.
        if (listener != null) {
            listener.onStartDownload();

        }
    }

    /**
     * Reached by a click in STATE_DOWNLOADING: it moves to STATE_PAUSED and reports onPause.
     */
    public void pauseDownload() {
        actionButton.setTextColor(Color.RED);
        // Only the button and the state change; the bar keeps its last value because
        // updateProgress ignores calls while paused.
        actionButton.setText("继续下载");
        state = STATE_PAUSED;

        if (listener != null) {
            listener.onPause();
        }

    }


    @Override
    public void onClick(View view) {


        if (view == actionButton) {

            // Dispatch follows the current state, so one button covers start, pause, resume and
            // install; any other state does nothing.
            switch (state) {
                case STATE_PAUSED:
                    resumeDownload();
                    break;
                case STATE_DOWNLOADING:
                    pauseDownload();
                    break;
                case STATE_NONE:
                    startDownload();
                    break;
                case STATE_READY_INSTALL:
                    install();
                    break;
                default:
            }

        } else if (view == closeButton) {

            if (listener != null) {
                listener.onClose();
            }
        }

    }

    /**
     * Relies on the views built by initContent; a null or empty title or details keeps the default
     * text, while the listener is always replaced, even with null.
     */
    public void bindContent(String title, String details, UpdateListener listener) {

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(details)) {
            detailView.setText(details);
        }
        this.listener = listener;
    }

    public void updateProgress(long loadedSize, long totalSize) {
        // When both sizes are zero there is nothing to show yet, so the call ends before any
        // division.
        if (totalSize == loadedSize && totalSize == 0) {
            return;
        }
        // Nothing is drawn before startDownload creates the bar, or while paused, or once ready to
        // install, so late callbacks cannot overwrite the install label.
        if (progressBar != null && state != STATE_PAUSED && state != STATE_READY_INSTALL) {

            // sizes in MB, rounded to two decimals
            float loadedMb = (float) ((float) Math.round(loadedSize / 1024d / 1024d * 100) / 100d);
            // For example, 3,145,728 of 12,582,912 bytes gives 3.0 and 12.0 MB and a percent of
            // 0.25, so the labels read 3.0M/12.0M and 25.00 %, and the bar is set to 25.
            float totalMb = (float) ((float) Math.round(totalSize / 1024d / 1024d * 100) / 100d);
            // The ratio uses the rounded megabyte values, not the raw byte counts, so it can
            // differ slightly from the exact fraction.
            float percent = loadedMb / totalMb;
            FLogger.d("f_sdk", "loadedSize==" + loadedMb + ",totalSize==" + totalMb + ",percent==" + percent);

            DecimalFormat df = new DecimalFormat("0.0");
            String t = df.format(percent * 100);
            if (percentText != null) {
                percentText.setText(t + "%");
            }
            if (sizeText != null) {
                sizeText.setText(loadedMb + "M/" + totalMb + "M");
            }
            // Replaces the one-decimal text set just above with a two-decimal one; %% prints a
            // literal percent sign.
            percentText.setText(String.format(Locale.CHINA, "已经下载：%.2f %%", percent * 100));

            // Completion compares raw byte counts, so rounding to megabytes cannot trigger it
            // early; after this, the state check above skips any further updates.
            if (loadedSize == totalSize) {
                state = STATE_READY_INSTALL;
            }

            if (state == STATE_READY_INSTALL) {
                actionButton.setTextColor(Color.RED);
                actionButton.setText("安  装");
            }

            if (progressBar != null) {
                // The cast truncates, so a percent of 0.999 shows as 99.
                progressBar.setProgress((int) (percent * 100));
            }

        }


    }

    /**
     * Package-private, so only types in this package can implement it and be passed to
     * bindContent.
     */
    interface UpdateListener {
        void onPause();

        void onStartDownload();

        void onResume();

        void onInstall();

        void onRetry();

        void onClose();


    }

}
