/*
 * Fetches a post-login notice for the user and shows it as a slide in NoticeActivity after a delay
 * chosen by the server. requestNotice calls the user/after_login action, wraps a valid reply in a
 * NoticeEntry and posts it to a main-looper Handler. showNotice then re-posts the same entry in
 * steps of at most one minute until the remaining time is used up, and finally starts the slides.
 * Every delayed step runs on the main thread, and the chain stops whenever no activity is current.
 */
package fusion.communal.primary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import fusion.mj.communal.activity.ActivityTracker;
import fusion.mj.communal.api.ApiClient;
import fusion.mj.communal.api.UrlConfig;
import fusion.mj.communal.bean.SlideshowData;
import fusion.mj.communal.element.NoticeActivity;
import fusion.mj.communal.http.ErrorCallback;
import fusion.mj.communal.http.SuccessCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class LoginNoticeManager {
    private String userId;
    private String channelName;
    private String channelVersion;

    private static final int MSG_SHOW_NOTICE = 105;

    /**
     * Bound to the main looper, so showNotice always runs on the UI thread whatever thread the
     * network callback used. Returning true marks every message as handled.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_NOTICE) {
                showNotice((NoticeEntry) msg.obj);
            }
            return true;
        }
    });

    public LoginNoticeManager(String userId, String channelName, String channelVersion) {
        this.userId = userId;
        this.channelName = channelName;
        this.channelVersion = channelVersion;
    }

    void requestNotice() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        String requestUrl = UrlConfig.getInstance().buildUrlWithQuery(3, "user", "after_login");
        ApiClient.requestAsyncWithSign(channelName, channelVersion, requestUrl, params, new SuccessCallback<SlideshowData>() {
            @Override
            public void onSuccess(SlideshowData info) {
                // The notice is dropped on a null reply, a non-zero code, a missing slideshow or
                // an empty time slice.
                if (info == null) {
                    return;
                } else {
                    if (info.getCode() != 0) {
                        return;
                    }
                    if (info.getSlideshow() == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(info.getTimeSlice())) {
                        return;
                    }

                    Message message = handler.obtainMessage();
                    message.what = MSG_SHOW_NOTICE;
                    // The time slice is read as whole seconds. For example "150" gives 150000 ms,
                    // used as both the total and the remaining time.
                    int intervalMillis = Integer.parseInt(info.getTimeSlice()) * 1000;
                    NoticeEntry entry = new NoticeEntry(info, intervalMillis, intervalMillis);
                    message.obj = entry;
                    // The first check happens 500 ms after the reply, on top of the time slice.
                    handler.sendMessageDelayed(message, 500);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception e) {
            }
        });
    }

    private void showNotice(NoticeEntry entry) {
        Activity activity = ActivityTracker.AppLifecycleHelper.getCurrentActivity();
        // With no current activity the entry is dropped and nothing more is posted, so the notice
        // never appears.
        if (activity == null) {
            return;
        }
        // 剩余等待时间按每次最多一分钟分段延时
        if (entry.remainingMillis > 0) {
            Message message = handler.obtainMessage();
            message.what = MSG_SHOW_NOTICE;
            // Worked example: 150000 ms remaining becomes 90000 after a 60 s wait, then 30000
            // after another 60 s, then 0 after a 30 s wait, and the pass after that shows the
            // slide.
            if (entry.remainingMillis > 60000) {
                entry.remainingMillis = entry.remainingMillis - 60000;
                message.obj = entry;
                handler.sendMessageDelayed(message, 60000);
            } else {
                int nextDelayMillis = entry.remainingMillis;
                entry.remainingMillis = 0;
                message.obj = entry;
                handler.sendMessageDelayed(message, nextDelayMillis);
            }
        } else {
            SlideshowData noticeData = entry.info;
            if (noticeData.getSlideshow() != null) {
                ArrayList<SlideshowData.SlideItem> slides = new ArrayList<>(1);
                slides.add(noticeData.getSlideshow());
                // Only the single slideshow item is sent, wrapped in a one-element list.
                NoticeActivity.startSlides(ActivityTracker.AppLifecycleHelper.getCurrentActivity(), slides);
            }
        }
    }

    /**
     * Mutable carrier for the reply and its countdown; showNotice lowers remainingMillis as the
     * same instance is re-posted.
     */
    static class NoticeEntry {
        private SlideshowData info;
        private int totalMillis;
        private int remainingMillis;

        NoticeEntry(SlideshowData info, int totalMillis, int remainingMillis) {
            this.info = info;
            this.totalMillis = totalMillis;
            this.remainingMillis = remainingMillis;
        }
    }
}
