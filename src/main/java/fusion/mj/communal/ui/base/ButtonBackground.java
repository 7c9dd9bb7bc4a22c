package fusion.mj.communal.ui.base;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class ButtonBackground
{
    public static int cornerRadius = 30;

    public static Drawable createDefaultBackground()
    {
        return createStateBackground("","");
    }

    public static Drawable createStateBackground(String backNormal,String backPress)
    {
        int[] stateNormal = new int[]{android.R.attr.state_enabled,-android.R.attr.state_pressed};
        int[] stateDisable = new int[]{android.R.attr.state_pressed};

        GradientDrawable drawableNormal = new GradientDrawable();
        drawableNormal.setShape(GradientDrawable.RECTANGLE);
        drawableNormal.setCornerRadius(cornerRadius);
        drawableNormal.setColor(Color.parseColor(backNormal));

        GradientDrawable drawableDisable = new GradientDrawable();
        drawableDisable.setShape(GradientDrawable.RECTANGLE);
        drawableDisable.setCornerRadius(cornerRadius);
        drawableDisable.setColor(Color.parseColor(backPress));

        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(stateNormal,drawableNormal);
        stateDrawable.addState(stateDisable,drawableDisable);
        return stateDrawable;
    }
}
