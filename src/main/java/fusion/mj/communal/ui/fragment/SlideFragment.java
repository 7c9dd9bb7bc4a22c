/*
 * Shows a centered, closable slideshow of images in a ViewPager. Slide items arrive as a
 * parcelable list in the arguments. Each image URL maps to an MD5-named file in the app cache,
 * which is shown at once if present or otherwise downloaded on a shared executor into a temp file.
 * DownloadCallback and PostRefresh bring finished downloads back through the main-looper handler
 * to showSlide. That method decodes a downscaled bitmap, makes it open an internal page or an
 * external link when tapped, and adds it to the adapter.
 */
package fusion.mj.communal.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fusion.mj.communal.download.DownloadTask;
import fusion.mj.communal.commonsdk.BuoyLogger;
import fusion.mj.communal.bean.SlideshowData;
import fusion.mj.communal.ui.widget.ColorShape;
import fusion.mj.communal.ui.base.BaseFragment;
import fusion.mj.communal.utils.encode.MD5Provider;
import fusion.mj.communal.utils.various.ExecutorHolder;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.io.File;
import java.util.ArrayList;

public class SlideFragment extends BaseFragment implements View.OnClickListener {

    private ImageView closeButton;
    private SlideAdapter adapter;
    private ViewPager pager;
    private LayoutInflater inflater;


    /**
     * Builds the layout in code: a full-screen root holds a fixed-size box centered in it, the
     * pager fills the box, and the close button sits in its top-right corner.
     */
    private View buildView() {
        RelativeLayout rootView = new RelativeLayout(getActivity());
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The box is 600 by 360 dp in landscape and swaps to 360 by 600 dp in portrait, so slides
        // follow the screen's orientation.
        int slideWidth = dpToPx(600);
        int slideHeight = dpToPx(360);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            slideWidth = dpToPx(360);
            slideHeight = dpToPx(600);
        }

        RelativeLayout centerParent = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(slideWidth, slideHeight);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        centerParent.setLayoutParams(contentParams);
        rootView.addView(centerParent);


        pager = new ViewPager(getActivity());
        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        centerParent.addView(pager, pagerParams);

        closeButton = new ImageView(getActivity());
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(dpToPx(30), dpToPx(30));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeParams.setMargins(0, dpToPx(10), dpToPx(10), 0);
        closeButton.setBackground(createCloseBackground());
        closeButton.setOnClickListener(this);
        centerParent.addView(closeButton, closeParams);
        return rootView;
    }


    /**
     * Download callbacks post to this main-looper handler, so showSlide touches views only on the
     * UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Missing arguments close the host, while a missing list just leaves the pager empty. Cached
     * images reach showSlide in list order, but downloaded ones arrive in completion order.
     */
    private void loadSlides() {
        Bundle args = getArguments();
        if (args == null) {
            closeHostActivity();
            return;
        }
        ArrayList<SlideshowData.SlideItem> list = args.getParcelableArrayList("slide");
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                loadSlide(getActivity(), list.get(i));
            }
        }
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindListeners() {
        closeButton.setOnClickListener(this);
    }

    /**
     * The pressed entry is added first because a StateListDrawable uses the first matching entry,
     * and the empty state set matches every state.
     */
    public StateListDrawable createCloseBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        ShapeDrawable shapeDrawable = new ShapeDrawable(new ColorShape(0xFF000000, 0xFFFFFFFF));
        ShapeDrawable pressedShapeDrawable = new ShapeDrawable(new ColorShape(0xFF888888, 0xFFFFFFFF));
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedShapeDrawable);
        stateListDrawable.addState(new int[]{}, shapeDrawable);
        return stateListDrawable;
    }

    /**
     * Only the close button is handled here: it reports a log event and closes the host activity.
     */
    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            BuoyLogger.getInstance().reportBuoyLog("1", "1.5", "");
            closeHostActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Use this factory, because loadSlides reads the list back under the same key.
     */
    public static SlideFragment newInstance(ArrayList<? extends Parcelable> slider) {
        Bundle bundle = new Bundle();
        SlideFragment fragment = new SlideFragment();
        bundle.putParcelableArrayList("slide", slider);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // buildView must run before loadSlides, because cached images call showSlide synchronously
        // and need the pager.
        this.inflater = inflater;
        View view = buildView();
        loadSlides();
        return view;
    }

    @Override
    public boolean handleBackPress() {
        return true;
    }

    @Override
    protected void onPreCreate() {

    }

    /**
     * Maps an image URL to cacheDir/imgcache/<md5 of url>.<extName>, and mkdir creates just that
     * one folder. A URL ending in b.png gives <md5>.png. The empty extension used for downloads
     * gives <md5>., so the temp file never collides with the finished one.
     */
    private File getCacheFile(Context context, String imgUrl, String extName) {
        String md5name = MD5Provider.md5string(imgUrl);
        File fileDir = new File(context.getCacheDir(), "imgcache");
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        return new File(fileDir, md5name + "." + extName);
    }


    /**
     * Items with an empty image URL are skipped. The extension is everything after the last dot,
     * so the cached name keeps the URL's file type.
     */
    private void loadSlide(Activity context, SlideshowData.SlideItem slideItem) {
        String imgUrl = slideItem.getImgUrl();
        if (!TextUtils.isEmpty(imgUrl)) {
            File file = getCacheFile(context, imgUrl, imgUrl.substring(imgUrl.lastIndexOf(".") + 1, imgUrl.length()));
            if (file.exists()) {
                showSlide(slideItem, file.getAbsolutePath());
            } else {
                // A leftover temp file from an interrupted download is removed before the new
                // download starts.
                File tempFile = getCacheFile(context, imgUrl, "");
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                // The download runs on the shared executor. DownloadCallback then renames the temp
                // file to the cache file and refreshes the slide.
                DownloadTask task = new DownloadTask(imgUrl, tempFile.getAbsolutePath(), new DownloadCallback(this, tempFile, file, slideItem));
                ExecutorHolder.getInstance().submit(task);
            }
        }

    }

    /**
     * Runs on the UI thread, called directly for cached images and through PostRefresh for
     * downloads. It returns early once the activity is gone or the fragment is being removed.
     */
    void showSlide(SlideshowData.SlideItem item, String filePath) {
        if (getActivity() == null) {
            return;
        }
        if (isRemoving()) {
            return;
        }
        // The adapter is created with the first slide that actually arrives.
        if (adapter == null) {
            adapter = new SlideAdapter();
            pager.setAdapter(adapter);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // The outWidth and outHeight this first decode fills into options are what
        // calculateSampleSize reads.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        // The pager measures 0 by 0 until laid out, as for a cached image shown during createView,
        // and calculateSampleSize then keeps full size.
        int reqWidth = pager.getWidth();
        int reqHeight = pager.getHeight();
        options.inDither = false;
        options.inPreferredConfig = null;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        // The second decode applies the sample size and produces the bitmap actually shown.
        bitmap = BitmapFactory.decodeFile(filePath, options);

        ImageView imageView = new ImageView(getActivity());
        imageView.setImageBitmap(bitmap);

        imageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BuoyLogger.getInstance().reportBuoyLog("1", "1.4", "");
                        String url = item.getUrl();

                        // Open type 0 starts an SDK activity found by class name and passes the
                        // slide URL as bundle_url when it is non-empty. Any other type views the
                        // URL in an external app and ignores failures such as having no handler.
                        if (item.getOpenType() == 0) {
                            Class mClazz = null;

                            try {
                                mClazz = Class.forName("".equals(FusionCommonSdk.getKey()) ? "cn.qianxi.sdk.ui.ActicitySide" : ("".equals(FusionCommonSdk.getKey()) ? "cn.xiangyoucc.sdk.ui.ActivitySide" : ("".equals(FusionCommonSdk.getKey()) ? "cn.huanyu.sdk.ui.UserCenterActivity" : "cn.mj.sdk.ui.ActicitySide")));
                                Intent i = new Intent(getActivity(), mClazz);
                                if (!TextUtils.isEmpty(url)) {
                                    i.putExtra("bundle_url", url);
                                }
                                getActivity().startActivity(i);
                            } catch (ClassNotFoundException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            try {
                                getActivity().startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
        );

        adapter.addSlide(imageView, filePath);
    }

    /**
     * Returns 1 when either requested side is 0 or the image already fits. Otherwise it returns
     * the smaller rounded ratio, which keeps both decoded sides at roughly the requested size or
     * more. A 1800 by 720 image in a 600 by 360 pager gives ratios 3 and 2, so the result is 2 and
     * the bitmap is 900 by 360.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth == 0 || reqHeight == 0) {
            return inSampleSize;
        }
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        if (width > reqWidth || height > reqHeight) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

        }
        // When only one side is larger, the other ratio can round to 0. For example, 1300 by 100
        // in 600 by 360 gives min(2, 0) = 0, which BitmapFactory treats like 1.
        return inSampleSize;

    }
}
