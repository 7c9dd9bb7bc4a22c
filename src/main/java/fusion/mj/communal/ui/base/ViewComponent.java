/*
 * Contract for a component that builds its own view and exposes its root.
 */
package fusion.mj.communal.ui.base;

import android.view.View;

public interface ViewComponent
{
    void init();
    void createView();
    View getRootView();
}
