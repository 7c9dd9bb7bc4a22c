/*
 * Base activity for a fullscreen, title-less screen whose content is built in code rather than
 * from a layout file. onCreate puts a transparent RelativeLayout in as the content view, calls the
 * subclass's initData, nests a full-size FrameLayout with a fixed id inside it, and then calls
 * initViews. Fragments are swapped into that FrameLayout through showFragment or
 * BaseFragment.switchFragment. A back press is offered to BackPressHelper first and falls back to
 * the default behaviour.
 */
package fusion.mj.communal.ui.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener
{
    protected abstract void initViews();
    protected abstract void initData();
    private String logTag = "---BaseActivity---";
    /**
     * Fixed id given to the fragment container FrameLayout; getContainerId and fragment
     * transactions rely on it.
     */
    private final static int containerId = 0x11111;
    public int getContainerId()
    {
        // Returns 0 until onCreate has built rootLayout, so callers such as
        // BaseFragment.switchFragment can detect that no container exists yet.
        return rootLayout != null ? containerId : 0;
    }
    protected int getLayoutId(String key)
    {
        // getIdentifier returns 0 when no layout of that name exists in this package.
        return getResources().getIdentifier(key, "layout", getPackageName());
    }

    public View getRootLayout()
    {
        return rootLayout;
    }

    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //no title bar, fullscreen window
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        rootLayout = new RelativeLayout(this);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        // Calls super directly because this class overrides setContentView to replace rootLayout's
        // children, and rootLayout does not exist yet at this point.
        super.setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        buildContainer();
    }

    private void buildContainer()
    {
        // initData runs before any container view exists, so subclasses must not touch views
        // there; initViews runs last, after the container is attached.
        initData();

        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.setLayoutParams(layoutParams);

        FrameLayout container = new FrameLayout(this);
        container.setTag("fl_container");
        container.setId(containerId);

        relativeLayout.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.addView(relativeLayout);

        initViews();
    }

    @Override
    public void onBackPressed()
    {
        // The default back behaviour, usually finishing the activity, only runs when
        // BackPressHelper reports the press as not handled.
        if (!BackPressHelper.handleBackPress(this))
        {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void setContentView(View view,ViewGroup.LayoutParams params)
    {
        // Clears everything under rootLayout, including the fragment container built in onCreate,
        // before adding the given view.
        rootLayout.removeAllViews();
        rootLayout.addView(view,params);
    }

    private int getResourceId(String name)
    {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    public <T extends View> T findViewByName(String name)
    {
        return super.findViewById(getResourceId(name));
    }

    protected void showFragment(Class<? extends BaseFragment> classOfFragment,Bundle bundle)
    {
        // replace removes any fragment already in the container before adding the new one.
        getSupportFragmentManager().beginTransaction().replace(getContainerId(),createFragment(classOfFragment,bundle)).commit();
    }

    protected Fragment createFragment(Class<? extends BaseFragment> classOfFragment,Bundle bundle)
    {
        Fragment fragment = null;
        try
        {
            // newInstance needs an accessible no-argument constructor; if it fails, the exception
            // is printed and null is returned.
            fragment = classOfFragment.newInstance();
            fragment.setArguments(bundle == null ? new Bundle() : bundle);
        }
        catch (InstantiationException e) {e.printStackTrace();} catch (IllegalAccessException e){e.printStackTrace();}
        return fragment;
    }
}
