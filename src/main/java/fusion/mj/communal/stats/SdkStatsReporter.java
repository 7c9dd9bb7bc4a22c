/*
 * Process-wide holder of the application and the channel's name and version, which logs them each
 * time a channel initialises. init and setChannelInfo can be called in any order. reportInit
 * overwrites the channel info, and it adds the package name only once init has supplied an
 * application.
 */
package fusion.mj.communal.stats;

import android.app.Application;

import fusion.mj.communal.utils.various.FLogger;

/**
 * 记录 SDK 的统计信息：所在应用、渠道名与版本
 */
public class SdkStatsReporter {
    /**
     * volatile so that the double-checked locking in getInstance makes the fully built object
     * visible to other threads.
     */
    private static volatile SdkStatsReporter instance;
    private Application application;
    private String channelName;
    private String channelVersion;

    public static SdkStatsReporter getInstance() {
        if (instance == null) {
            synchronized (SdkStatsReporter.class) {
                if (instance == null) {
                    instance = new SdkStatsReporter();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public void setChannelInfo(String name, String version) {
        channelName = name;
        channelVersion = version;
    }

    /**
     * 每次渠道初始化时调用
     */
    public void reportInit(String name, String version) {
        setChannelInfo(name, version);
        // With name "x" and version "1.0", this logs "stats init: x 1.0", followed by a space and
        // the package name if init has run.
        FLogger.i("f_sdk", "stats init: " + channelName + " " + channelVersion
                + (application == null ? "" : " " + application.getPackageName()));
    }
}
