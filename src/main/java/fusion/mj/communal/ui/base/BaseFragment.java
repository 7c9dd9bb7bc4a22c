/*
 * Abstract base fragment that fixes the order in which subclasses build their view. onCreateView
 * calls onPreCreate, then createView, and then initViews, initData and bindListeners, so those
 * last three can look up views in rootView. The hidden state is saved and restored across
 * recreation. Back presses go to BackPressHelper. switchFragment replaces the content of the host
 * BaseActivity's container with a new fragment. Helpers provide toasts, dp conversion, name-based
 * view lookup and a focus marker for edit texts.
 */
package fusion.mj.communal.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.ApplicationHelper;

public abstract class BaseFragment extends Fragment implements BackHandler
{
    public View rootView;
    /**
     * Bundle key under which onSaveInstanceState records isHidden and onCreate reads it back.
     */
    private static final String stateHiddenKey = "STATE_SAVE_IS_HIDDEN";
    protected FragmentActivity hostActivity;
    public static final String portraitKey = "_is_portrait";

    protected abstract void onPreCreate();
    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    protected String getTitle() {return "title";}
    protected abstract void initViews();
    protected abstract void initData();
    protected abstract void bindListeners();

    public <T extends View> T findViewByName(String name)
    {
        // Works only after onCreateView has set rootView; the name is turned into an id through
        // ApplicationHelper.
        return rootView.findViewById(ApplicationHelper.getInstance().getId(name));
    }

    public <T extends View> T findViewByResId(int resId)
    {
        return rootView.findViewById(resId);
    }

    protected void closeHostActivity()
    {
        try{ getActivity().finish(); }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a FragmentActivity.
        hostActivity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When the fragment is recreated, this reapplies the hidden or shown state that
        // onSaveInstanceState recorded, in a new transaction.
        if(savedInstanceState != null)
        {
            boolean isSupportHidden = savedInstanceState.getBoolean(stateHiddenKey);
            FLogger.d("isSupportHidden:" + isSupportHidden);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if(isSupportHidden)
            {
                transaction.hide(this);
            }
            else
            {
                transaction.show(this);
            }
            transaction.commit();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Subclasses can rely on this order: onPreCreate first, createView next, then initViews,
        // initData and bindListeners, all before the view is returned.
        onPreCreate();
        rootView = createView(inflater,container,savedInstanceState);
        // Falls back to the default Fragment view when createView returns null.
        if(rootView == null){ rootView = super.onCreateView(inflater, container, savedInstanceState); }
        if(rootView == null){ closeHostActivity(); }
        initViews(); initData(); bindListeners();
        rootView.requestFocus();
        rootView.setFocusableInTouchMode(true);
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Records the hidden flag so that onCreate can restore it after recreation.
        outState.putBoolean(stateHiddenKey,isHidden());
    }

    @Override
    public boolean handleBackPress()
    {
        // Lets the back press be handled at fragment level before the activity's default behaviour
        // applies.
        return BackPressHelper.handleBackPress(this);
    }

    public void showToast(String msg)
    {
        // Does nothing for a null or empty message, or when the fragment is not attached to an
        // activity.
        if(!TextUtils.isEmpty(msg))
        {
            if(getActivity()!=null){ Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT).show(); }
        }
    }

    public void switchFragment(Class<? extends BaseFragment> classOfFragment, Bundle args)
    {
        FragmentActivity activity = getActivity();
        if(activity == null){ return; }
        // Despite the variable name, this is the activity's support fragment manager, so the
        // replacement acts on the activity's container.
        FragmentManager childManager = activity.getSupportFragmentManager();
        if(childManager != null)
        {
            FragmentTransaction transaction = childManager.beginTransaction();
            if(transaction != null)
            {
                // Assumes the host is a BaseActivity; a containerId of 0 means that activity has
                // not built its container yet.
                int containerId = ((BaseActivity)activity).getContainerId();
                if(containerId != 0)
                {
                    // commitAllowingStateLoss lets the switch go through even after the activity
                    // has saved its state, at the cost of losing the change if state is restored.
                    transaction.replace(containerId,createFragment(classOfFragment,args)).commitAllowingStateLoss();
                }
                else
                {
                    Toast.makeText(activity,"",Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(activity,"",Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(activity,"",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Covers the older attach callback that takes an Activity, so hostActivity is set through
        // either path.
        hostActivity = (FragmentActivity) activity;
    }

    private Fragment createFragment(Class<? extends BaseFragment> classOfFragment,Bundle bundle)
    {
        Fragment fragment = null;
        try
        {
            fragment = classOfFragment.newInstance();
            // The new fragment always receives an arguments Bundle, which is empty when none is
            // given.
            fragment.setArguments(bundle == null ? new Bundle() : bundle);
        }
        catch (java.lang.InstantiationException e){e.printStackTrace();}
        catch (IllegalAccessException e){e.printStackTrace();}
        return fragment;
    }

    // Add a bar in front of the edit text that is shown only while it has focus
    public void addFocusUnderline(EditText editView)
    {
        // Only a LinearLayout or RelativeLayout parent gets the marker; with any other parent, or
        // no parent, nothing happens.
        ViewParent parent = editView.getParent();
        if(parent == null){ return; }
        int downLineColor = Color.parseColor("");

        if(parent instanceof LinearLayout)
        {
            final LinearLayout layout = (LinearLayout) parent;

            final View downLine = new View(editView.getContext());
            downLine.setBackgroundColor(downLineColor);
            // INVISIBLE rather than GONE keeps the marker's space reserved, so the text does not
            // shift when focus changes.
            downLine.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(5,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMargins(0,10,0,10);
            layout.addView(downLine,0,params);

            // Setting this listener replaces any focus listener that was already on the edit text.
            editView.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    if(hasFocus){ downLine.setVisibility(View.VISIBLE); }
                    else{ downLine.setVisibility(View.INVISIBLE); }
                }
            });
        }
        else if(parent instanceof RelativeLayout)
        {
            final RelativeLayout layout = (RelativeLayout) parent;

            final View downLine = new View(editView.getContext());
            downLine.setBackgroundColor(downLineColor);
            downLine.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(5,ViewGroup.LayoutParams.WRAP_CONTENT);
            // The marker has no horizontal rule, so the RelativeLayout places it at its start
            // edge, centred vertically.
            params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
            params.setMargins(0,10,0,10);
            layout.addView(downLine,0,params);

            editView.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    if(hasFocus){ downLine.setVisibility(View.VISIBLE); }
                    else{ downLine.setVisibility(View.INVISIBLE); }
                }
            });
        }
    }

    protected int dpToPx(int dp)
    {
        // Same truncating dp-to-pixel conversion as in BaseDialogView, using the fragment's
        // resources.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
