/*
 * Fans out each Activity lifecycle and result event to every registered ActivityCallback, in the
 * order they were added, so one object can stand in for many listeners. addCallback appends to a
 * shared list, and each on* method walks that list, calling the same method with the same
 * arguments on each entry. An exception thrown by one callback is caught and logged under the
 * "f_sdk" tag, so the callbacks after it still run. The class offers no way to remove a callback,
 * so a registered one keeps receiving events for the dispatcher's lifetime.
 */
package fusion.mj.means.callback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import fusion.mj.communal.utils.various.FLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:
 * 活动回调接口分发
 */
public class ActivityCallbackDispatcher implements ActivityCallback {
    /**
     * Registered callbacks; their order here is the order in which every dispatch reaches them.
     */
    private List<ActivityCallback> callbacks;

    /**
     * Starts empty, so any dispatch made before the first addCallback does nothing.
     */
    public ActivityCallbackDispatcher(){
        callbacks = new ArrayList<ActivityCallback>();
    }

    /**
     * A null or a callback already present (by equals) is ignored, so each callback hears an event
     * once per dispatch; adding A, B, A leaves the list as [A, B].
     */
    public void addCallback(ActivityCallback cb) {
        // The constructor already creates the list, so this only re-creates it if the field is
        // found null.
        if(callbacks==null){
            callbacks = new ArrayList<ActivityCallback>();
        }
        if (!callbacks.contains(cb) && cb != null) {
            callbacks.add(cb);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Copies only the reference, so the loop still walks the live ArrayList; a callback must
        // not call addCallback during a dispatch, because the list's iterator then throws on its
        // next step, outside the try.
        List<ActivityCallback> tempCallbacks = callbacks;
        if (tempCallbacks != null) {
            for (ActivityCallback activityCallback : tempCallbacks) {
                try {
                    activityCallback.onActivityResult(activity, requestCode, resultCode, data);
                } catch (Exception e) {
                    // Only the message is logged, which can be null, and the stack trace is
                    // dropped.
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onBackPressed(Activity activity) {
        List<ActivityCallback> tempCallbacks = callbacks;
        if (tempCallbacks != null) {
            for (ActivityCallback activityCallback : tempCallbacks) {
                try {
                    activityCallback.onBackPressed(activity);
                } catch (Exception e) {
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        List<ActivityCallback> tempCallbacks = callbacks;
        if (tempCallbacks != null) {
            for (ActivityCallback activityCallback : tempCallbacks) {
                try {
                    activityCallback.onConfigurationChanged(activity, newConfig);
                } catch (Exception e) {
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        List<ActivityCallback> tempCallbacks = callbacks;
        if (tempCallbacks != null) {
            for (ActivityCallback activityCallback : tempCallbacks) {
                try {
                    activityCallback.onDestroy(activity);
                } catch (Exception e) {
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        List<ActivityCallback> tempCallbacks = callbacks;
        if (tempCallbacks != null) {
            for (ActivityCallback activityCallback : tempCallbacks) {
                try {
                    activityCallback.onNewIntent(activity, intent);
                } catch (Exception e) {
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        List<ActivityCallback> tempCallbacks = callbacks;
        if (tempCallbacks != null) {
            for (ActivityCallback activityCallback : tempCallbacks) {
                try {
                    activityCallback.onPause(activity);
                } catch (Exception e) {
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        List<ActivityCallback> tempCallbacks = callbacks;
        if (tempCallbacks != null) {
            for (ActivityCallback activityCallback : tempCallbacks) {
                try {
                    // The same permissions and grantResults arrays go to every callback, so a
                    // change one callback makes to them is seen by the callbacks after it.
                    activityCallback.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                } catch (Exception e) {
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onRestart(Activity activity) {
        List<ActivityCallback> tempCallbacks = callbacks;
        if (tempCallbacks != null) {
            for (ActivityCallback activityCallback : tempCallbacks) {
                try {
                    activityCallback.onRestart(activity);
                } catch (Exception e) {
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        List<ActivityCallback> tempCallbacks = callbacks;
        if (tempCallbacks != null) {
            for (ActivityCallback activityCallback : tempCallbacks) {
                try {
                    activityCallback.onResume(activity);
                } catch (Exception e) {
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onStart(Activity activity) {
        List<ActivityCallback> tempCallbacks = callbacks;
        if (tempCallbacks != null) {
            for (ActivityCallback activityCallback : tempCallbacks) {
                try {
                    activityCallback.onStart(activity);
                } catch (Exception e) {
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onStop(Activity activity) {
        List<ActivityCallback> tempCallbacks = callbacks;
        if (tempCallbacks != null) {
            for (ActivityCallback activityCallback : tempCallbacks) {
                try {
                    activityCallback.onStop(activity);
                } catch (Exception e) {
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        List<ActivityCallback> tempCallbacks = callbacks;
        if (tempCallbacks != null) {
            for (ActivityCallback activityCallback : tempCallbacks) {
                try {
                    activityCallback.onWindowFocusChanged(activity, hasFocus);
                } catch (Exception e) {
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }
}
