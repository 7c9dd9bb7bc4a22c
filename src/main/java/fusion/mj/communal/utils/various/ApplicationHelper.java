/*
 * Looks up resource ids by name at run time, within the application's own package, so the
 * resources must exist under the names callers use. init must run first, because getInstance
 * returns null before then and every lookup needs the stored Application. Calling init again
 * replaces the instance.
 */
package fusion.mj.communal.utils.various;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * 按资源名查找资源 id（Resources.getIdentifier，包名取应用自身的），
 * 需先在 Application 创建时 init。找不到时 id 为 0。
 */
public class ApplicationHelper {

    private static ApplicationHelper instance;

    private final Application application;

    private ApplicationHelper(Application application) {
        this.application = application;
    }

    public static void init(Application application) {
        instance = new ApplicationHelper(application);
    }

    public static ApplicationHelper getInstance() {
        return instance;
    }

    private int getIdentifier(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return application.getResources().getIdentifier(name, type, application.getPackageName());
    }

    public int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    /**
     * Only forwards to getLayoutId, just as getViewId only forwards to getId.
     */
    public int getLayout(String name) {
        return getLayoutId(name);
    }

    public int getId(String name) {
        return getIdentifier(name, "id");
    }

    public int getViewId(String name) {
        return getId(name);
    }

    public int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    /**
     * 没有该资源时返回 null
     */
    public String getString(String name) {
        int id = getIdentifier(name, "string");
        // 0 means not found, so null is returned instead of passing 0 to getString.
        return id == 0 ? null : application.getString(id);
    }

    /**
     * 没有该资源时返回 null
     */
    public Drawable getDrawable(String name) {
        int id = getIdentifier(name, "drawable");
        return id == 0 ? null : ContextCompat.getDrawable(application, id);
    }
}
