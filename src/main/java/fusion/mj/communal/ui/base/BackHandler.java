/*
 * Contract for a handler that reports whether it consumed a back press.
 */
package fusion.mj.communal.ui.base;

public interface BackHandler
{
    boolean handleBackPress();
}
