// Stand-in for the outside monitor/collector SDK: a plain local object that keeps what collectInit
// collects and hands each record to the registered upload listeners, with no collection of its own.
package com.collect.monitor.sdk;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonitorManage {
    private static final MonitorManage INSTANCE = new MonitorManage();
    private final List<uploadMonitorLogListener> listeners = new ArrayList<>();
    /**
     * Records not yet handed to any listener.
     */
    private final List<Map<String, String>> pending = new ArrayList<>();

    private MonitorManage() {
    }

    public static MonitorManage getInstance() {
        return INSTANCE;
    }

    /**
     * Collects one init record: the channel info plus the channel name, version and app id.
     */
    public void collectInit(Application application, String channelName, String channelVersion,
                            String appId, Map<String, String> info) {
        Map<String, String> record = new HashMap<>();
        if (info != null) {
            record.putAll(info);
        }
        record.put("event", "init");
        record.put("channel_name", channelName);
        record.put("channel_version", channelVersion);
        record.put("app_id", appId);
        synchronized (this) {
            pending.add(record);
        }
        deliver();
    }

    /**
     * Records collected before any listener was added go to the first one added.
     */
    public void addMonitorListener(uploadMonitorLogListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        deliver();
    }

    private void deliver() {
        List<Map<String, String>> records;
        List<uploadMonitorLogListener> targets;
        synchronized (this) {
            if (listeners.isEmpty() || pending.isEmpty()) {
                return;
            }
            records = new ArrayList<>(pending);
            pending.clear();
            targets = new ArrayList<>(listeners);
        }
        for (Map<String, String> record : records) {
            for (uploadMonitorLogListener listener : targets) {
                listener.uploadData(record);
            }
        }
    }

    public interface uploadMonitorLogListener {
        void uploadData(Map<String, String> map);
    }
}
