/*
 * Hosts one fragment in the container from BaseActivity, chosen by the "type" extra: 0 is a
 * notice, 1 a slideshow, 2 a web page and 3 an agreement. The static start and startSlides build
 * intents for types 0 and 1, and start also stores a static PageFinishListener that
 * notifyPageFinish calls and onDestroy clears. On Android 8.0 and 8.1, onCreate uses reflection to
 * set the activity's recorded orientation to unspecified while super.onCreate runs, then puts the
 * old value back.
 */
package fusion.mj.communal.element;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import fusion.mj.communal.primary.listenercallbacks.PageFinishListener;
import fusion.mj.communal.bean.SlideshowData;
import fusion.mj.communal.ui.fragment.AgreementFragment;
import fusion.mj.communal.ui.fragment.NoticeFragment;
import fusion.mj.communal.ui.fragment.SlideFragment;
import fusion.mj.communal.ui.fragment.WebFragment;
import fusion.mj.communal.ui.base.BaseActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class NoticeActivity extends BaseActivity {
    /**
     * Static, so only the most recent listener given to start is kept; it is null after any
     * NoticeActivity is destroyed.
     */
    static PageFinishListener pageFinishListener;

    /**
     * Reads Activity's private mActivityInfo by reflection and replaces its screenOrientation. It
     * returns (true, old value) so the caller can restore it, or (false, 0) on any failure, which
     * means nothing was changed and nothing should be restored.
     */
    private Pair<Boolean, Integer> setScreenOrientation(final int requestedOrientation) {
        try {
            Field mActivityInfo = Activity.class.getDeclaredField("mActivityInfo");
            mActivityInfo.setAccessible(true);
            ActivityInfo ai = (ActivityInfo) mActivityInfo.get(this);
            int oldOrientation = ai.screenOrientation;
            ai.screenOrientation = requestedOrientation;
            // This only resets the access flag on the Field object; the new orientation stays set.
            mActivityInfo.setAccessible(false);
            return new Pair<>(true, oldOrientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Pair<>(false, 0);
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }
        // With no "type" extra, the value is 0 and the notice page is shown.
        int type = intent.getIntExtra("type", 0);
        int containerId = getContainerId();
        switch (type) {
            case 0:
                String noticeCfg = intent.getStringExtra("noticeCfg");
                String typeId = intent.getStringExtra("typeId");
                // replace leaves only one fragment in the container, even if initViews runs again.
                getSupportFragmentManager().beginTransaction().replace(containerId, NoticeFragment.newInstance(noticeCfg, typeId)).commit();
                break;
            case 1:
                Bundle extras = intent.getExtras();
                // Reads the slide list back from the Bundle filled by startSlides.
                getSupportFragmentManager().beginTransaction().replace(containerId, SlideFragment.newInstance(extras.<SlideshowData.SlideItem>getParcelableArrayList("slide"))).commit();
                break;
            case 2:
                String url = intent.getStringExtra("url");
                // Types 2 and 3 have no starter here, so callers must put these extras on the
                // intent themselves.
                getSupportFragmentManager().beginTransaction().replace(containerId, WebFragment.newInstance(url)).commit();
                break;
            case 3:
                String desc = intent.getStringExtra("desc");
                String title = intent.getStringExtra("title");
                String userAgreement = intent.getStringExtra("user_agreement");
                String privacy = intent.getStringExtra("privacy");
                // isLogin defaults to 0 when the extra is absent.
                int isLogin = intent.getIntExtra("isLogin", 0);
                getSupportFragmentManager().beginTransaction().replace(containerId, AgreementFragment.newInstance(desc, title, userAgreement, privacy, isLogin)).commit();
                break;
            default:
                // For an unknown type, the activity stays open with an empty container after the
                // toast.
                Toast.makeText(this, "无法获知意图", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Does nothing when start was never called or onDestroy has already cleared the listener.
     */
    public void notifyPageFinish() {
        if (pageFinishListener != null) {
            pageFinishListener.pageFinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The default of (false, 0) makes sure nothing is restored when the version check below
        // does not apply.
        Pair<Boolean, Integer> result = new Pair<>(false, 0);
        // Applies only to API 26 and 27.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            result = setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            Log.i("FIX", "onCreate fixOrientation when Oreo, result = " + result);
        }
        super.onCreate(savedInstanceState);
        // The old orientation is restored only when the swap succeeded, so the unspecified value
        // is in place just for super.onCreate.
        if (result.first) {
            setScreenOrientation(result.second);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing here stops a finished page from calling back into the old caller.
        pageFinishListener = null;
    }

    /**
     * The listener is stored before the launch, so it is in place when the new activity runs.
     */
    public static void start(Activity activity, String noticeCfg, String typeId, PageFinishListener listener) {
        pageFinishListener = listener;
        Intent intent = new Intent(activity, NoticeActivity.class);
        intent.putExtra("noticeCfg", noticeCfg);
        intent.putExtra("typeId", typeId);
        intent.putExtra("type", 0);
        activity.startActivity(intent);
    }

    /**
     * Unlike start, this leaves pageFinishListener unchanged.
     */
    public static void startSlides(Activity activity, ArrayList<SlideshowData.SlideItem> list) {
        Intent intent = new Intent(activity, NoticeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("slide", list);
        intent.putExtras(bundle);
        intent.putExtra("type", 1);
        activity.startActivity(intent);
    }
}
