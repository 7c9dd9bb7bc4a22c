/*
 * Builds rounded-rectangle button backgrounds that change colour while pressed, using a
 * StateListDrawable made of two GradientDrawables.
 */
package fusion.mj.communal.ui.base;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class ButtonBackground
{
    /**
     * Corner radius in pixels; it is read each time a drawable is created, so changing it only
     * affects backgrounds built afterwards.
     */
    public static int cornerRadius = 30;

    public static Drawable createDefaultBackground()
    {
        return createStateBackground("","");
    }

    public static Drawable createStateBackground(String backNormal,String backPress)
    {
        // A negative attribute means that state must be absent. StateListDrawable uses the first
        // matching entry, so an enabled button that is not pressed gets the normal drawable and a
        // pressed one gets the pressed drawable. A disabled button that is not pressed matches
        // neither entry.
        int[] stateNormal = new int[]{android.R.attr.state_enabled,-android.R.attr.state_pressed};
        int[] statePressed = new int[]{android.R.attr.state_pressed};

        GradientDrawable drawableNormal = new GradientDrawable();
        drawableNormal.setShape(GradientDrawable.RECTANGLE);
        drawableNormal.setCornerRadius(cornerRadius);
        drawableNormal.setColor(Color.parseColor(backNormal));

        GradientDrawable drawablePressed = new GradientDrawable();
        drawablePressed.setShape(GradientDrawable.RECTANGLE);
        drawablePressed.setCornerRadius(cornerRadius);
        drawablePressed.setColor(Color.parseColor(backPress));

        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(stateNormal,drawableNormal);
        stateDrawable.addState(statePressed,drawablePressed);
        return stateDrawable;
    }
}
