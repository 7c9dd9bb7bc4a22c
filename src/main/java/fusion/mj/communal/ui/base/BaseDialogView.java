/*
 * Abstract base for a dialog-style view component that is built in code. The constructor stores
 * the context and calls init, which runs createView and then the subclass's initContent.
 * createView switches the host window to immersive fullscreen and builds a padded RelativeLayout
 * root with a rounded background. Subclasses add their content to that root, can take fresh view
 * ids from nextId, and can recolour the root.
 */
package fusion.mj.communal.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.Serializable;

public abstract class BaseDialogView implements ViewComponent, Serializable
{
    /**
     * Starting value for the generated view ids; nextId pre-increments it, so the first id
     * returned is 32769.
     */
    private Integer idCounter = 32768;
    private Context context;
    private RelativeLayout rootLayout;
    public static String defaultViewName = "BaseLinearLayoutView";

    public BaseDialogView(Context context)
    {
        this.context = context;
        // Because init is called from this constructor, a subclass's initContent runs before that
        // subclass's own field initializers have run.
        init();
    }

    private Drawable createBackground()
    {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(20f);
        int color = Color.parseColor("");
        drawable.setColor(color);
        return drawable;
    }

    protected int dpToPx(int dp)
    {
        // Converts dp to pixels with the display density and truncates the result; for example,
        // 300 dp at density 2.0 gives 600 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void init()
    {
        createView();
        initContent();
    }

    public Context getContext() {
        return context;
    }

    protected synchronized int nextId()
    {
        // Synchronized so that concurrent callers never receive the same id.
        return ++idCounter;
    }

    @Override
    public RelativeLayout getRootView() { return rootLayout; }

    protected final void setRootBackgroundColor(String color)
    {
        // The colour is only changed when the background is a GradientDrawable, which is what
        // createView installs; any other background is set back unchanged.
        Drawable background = rootLayout.getBackground();
        if(background instanceof GradientDrawable)
        {
            GradientDrawable drawable = (GradientDrawable) background;
            drawable.setColor(Color.parseColor(color));
        }
        rootLayout.setBackground(background);
    }

    protected abstract void initContent();

    @Override
    public void createView()
    {
        try
        {
            ((Activity)context).getWindow().getDecorView().setSystemUiVisibility
            (
                    View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
        catch(Exception e){e.printStackTrace();}

        rootLayout = new RelativeLayout(context);
        rootLayout.setBackground(createBackground());
        rootLayout.setMinimumWidth(dpToPx(256));
        rootLayout.setGravity(Gravity.CENTER);
        // The root is 300 dp wide, its height wraps its content, and it has 20 dp side margins.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = dpToPx(20);
        layoutParams.rightMargin = dpToPx(20);
        layoutParams.addRule(RelativeLayout.ALIGN_BASELINE);
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setPaddingRelative(dpToPx(10),dpToPx(10),dpToPx(10),dpToPx(10));
    }

    protected void configureLayoutParams(RelativeLayout.LayoutParams layoutParams){}

}
