/*
 * Adapts a channel SDK's init, login, payment, role reporting and exit to the common SDK
 * interface, and passes the results to the game's FusionsdkListener. Init runs as a chain:
 * initModule registers the action receiver and network monitor, loadChannelConfig waits for server
 * settings, then the subclass's initChannel runs. Its success triggers requestInitConfig, whose
 * server init sets sdkInitialized, may show a notice page, and ends in the update check that
 * finally sends initSuc to the game. Login goes from loginChannel through loginListener and
 * verifyLogin to handleLoginResult, which stores the account and starts follow-up checks. Payment
 * creates a server order and posts it to the main-thread handler. Shared flags (sdkInitialized,
 * loggedIn, forceUpdating, loginIntercepted, forcedLogout) gate which public calls proceed.
 */
package fusion.communal.primary;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.google.gson.Gson;

import fusion.mj.communal.api.ApiClient;
import fusion.mj.communal.api.UrlConfig;
import fusion.mj.communal.stats.SdkStatsReporter;
import fusion.mj.communal.bean.BaseOrderId;
import fusion.mj.communal.bean.CheckRealNameInfo;
import fusion.mj.communal.bean.ConfigData;
import fusion.mj.communal.bean.IOrder;
import fusion.mj.communal.bean.IResponse;
import fusion.mj.communal.bean.InitResult;
import fusion.mj.communal.bean.ProtocolInfo;
import fusion.mj.communal.bean.ServerLoginResult;
import fusion.mj.communal.element.FusionChaActivity;
import fusion.mj.communal.element.NoticeActivity;
import fusion.mj.communal.http.HttpHelper;
import fusion.mj.communal.http.SuccessCallback;
import fusion.mj.communal.net.check.NetSubscribe;
import fusion.mj.communal.net.check.NetType;
import fusion.mj.communal.net.check.NetworkMonitor;
import fusion.mj.communal.primary.listenercallbacks.ApiCallback;
import fusion.mj.communal.primary.listenercallbacks.BaseListener;
import fusion.mj.communal.primary.listenercallbacks.IverifyListener;
import fusion.mj.communal.primary.listenercallbacks.PageFinishListener;
import fusion.mj.communal.primary.listenercallbacks.RealNameCallback;
import fusion.mj.communal.primary.listenercallbacks.dialogListener;
import fusion.mj.communal.primary.listenercallbacks.initListener;
import fusion.mj.communal.primary.listenercallbacks.loginStateListener;
import fusion.mj.communal.primary.listenercallbacks.payListener;
import fusion.mj.communal.ui.NoticeDialog;
import fusion.mj.communal.update.DownLoadService;
import fusion.mj.communal.utils.various.ApplicationHelper;
import fusion.mj.communal.utils.various.ConfigUtil;
import fusion.mj.communal.utils.various.DeviceInfo;
import fusion.mj.communal.utils.various.ExecutorHolder;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.GsonUtil;
import fusion.mj.communal.utils.various.NetworkUtil;
import fusion.mj.communal.utils.various.TriggerThrottle;
import fusion.mj.communal.utils.various.UIUtil;
import fusion.mj.means.callback.ActivityCallback;
import fusion.mj.means.callback.FusionsdkListener;
import fusion.mj.means.module.CommonInterface;
import fusion.mj.means.proxy.FusionCommonSdk;
import fusion.mj.means.proxy.FusionPayParams;
import fusion.mj.means.proxy.FusionUserExtraData;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * 聚合渠道基类
 */
public abstract class PolymerChannelSdk implements CommonInterface, ActivityCallback {
    /**
     * Tag used by this class's FLogger calls; it is public and non-final, so a subclass can
     * replace it.
     */
    public String logTag = "f_sdk";
    /**
     * Set true when the update dialog is shown and false when it lets the game continue; while
     * true, pay and login return without doing anything.
     */
    private boolean forceUpdating = false;//是否正在进行强更操作
    /**
     * Becomes true once the server settings load with code 0; after that, loadChannelConfig skips
     * the fetch and goes straight to initChannel.
     */
    private boolean channelConfigReady = false;
    /**
     * Copied from the server init result's banned flag; while true, login re-runs server init
     * instead of logging in, and init notices use the close dialog type.
     */
    private boolean loginIntercepted = false;
    private Activity activity;
    /**
     * Refreshed by initModule and onNetworkStatus; initModule refuses to continue when offline and
     * more than three attempts have been made.
     */
    private boolean networkAvailable = true;
    /**
     * Incremented by each initModule call and reset to 0 by initCallback.initSuc. For example, a
     * fourth offline call only shows a toast, and an eleventh call is refused whatever the network
     * state.
     */
    private int initAttempts = 0;
    /**
     * Set only by a successful server init in requestInitConfig; pay, login, submitData and the
     * channel exit path check it.
     */
    private boolean sdkInitialized = false;
    /**
     * Counts login calls made before init succeeded; it is reset to 0 by the first login after
     * init.
     */
    private int loginRetryCount = 0;
    /**
     * True between a verified login and a logout, login failure, exit confirmation or restrict
     * type 1; pay and logout require it.
     */
    private boolean loggedIn = false;
    private String userId; //登录验证后的用户id
    private Map<String, String> extParams;
    private String loginJson;//回调给cp的登录信息
    private SdkActionReceiver receiver;//sdk广播接收器，用于接收初始化、退出和充值广播
    /**
     * Replay counter and login JSON, used only for game id "193". handleLoginResult sets it to (0,
     * loginJson), and logout clears it on the UI thread.
     */
    private Pair<Integer, String> loginCache;
    /**
     * Game order id of the payment in progress. The first result callback consumes it and sets it
     * to null, so later results for the same order are dropped.
     */
    private String payOrderId;
    /**
     * Shared with AccountStatusChecker through getTimer.
     */
    private Timer timer = new Timer();
    /**
     * Account status checker for the current session. handleLoginResult creates it, and it is
     * cancelled and cleared on logout and in onDestroy.
     */
    private AccountStatusChecker sessionTask;
    private UpdateChecker updateChecker;
    protected FusionsdkListener globalListener;
    private String moduleName;//模块名称
    /**
     * Message codes for the main-thread handler. MSG_OPEN_CHAPAY is also the request code for the
     * FusionChaActivity launch.
     */
    private static final int MSG_ANNOUNCEMENT = 100;
    private static final int MSG_NOTICE_DIALOG = 101;
    private static final int MSG_RESERVED_102 = 102;
    private static final int MSG_SUB_CONTROLLER = 103;
    private static final int MSG_LOGIN_NOTICE = 104;
    private static final int MSG_RELOGIN = 106;
    private static final int MSG_DELAYED_CHECK = 107;
    private static final int MSG_OPEN_CHAPAY = 200;
    private static final int MSG_PAY = 300;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getModuleName() {
        return moduleName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * 同步请求
     *
     * @param url 请求地址
     * @param map 请求参数key-val
     */
    public static <T extends IResponse> T postNafCommonApi(String url, Map<String, String> map, Class<T> classOfT) {
        // Static, so it works without an SDK instance; it returns what ServerApi.requestSync
        // parses into classOfT.
        return ServerApi.requestSync(url, map, classOfT);
    }


    //  网络状态发生了变化后的回调
    @NetSubscribe(netType = NetType.AUTO)
    public void onNetworkStatus(NetType netType) {
        // Called by NetworkMonitor after initModule registers this object. NONE only records that
        // the network is down. WIFI or MOBILE marks it up and retries config loading when init has
        // failed repeatedly; for example, with initAttempts at 4 and init not yet done, a
        // reconnect calls loadChannelConfig.
        switch (netType) {
            case AUTO:
                break;
            case NONE:
                networkAvailable = false;
                break;
            case WIFI:
            case MOBILE:
                networkAvailable = true;
                // 初始化尝试超过3次且尚未初始化成功时，重新读取配置
                if (initAttempts > 3 && !sdkInitialized) {
                    loadChannelConfig();
                }
                break;
        }
    }

    /**
     * 渠道初始化失败 回调
     *
     * @param msg 渠道初始化失败原因
     */
    protected final void channelInitFail(final String msg) {
        // An empty message is replaced with a placeholder so the game never receives an empty
        // reason.
        String loginMsg = TextUtils.isEmpty(msg) ? "无信息" : msg;
        // On the main thread the listener is called directly; otherwise the call is posted to the
        // activity's UI thread, so initFailed always arrives on the main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (globalListener != null) {
                globalListener.initFailed(loginMsg);
            }
        } else {
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the runnable runs, not when it is posted, so it
                    // sees any listener replaced by a later initModule.
                    FusionsdkListener listener = globalListener;
                    if (listener != null) {
                        //给cp返回sdk初始化 失败消息
                        listener.initFailed(loginMsg);
                    }
                }
            });
        }
    }

    /**
     * 渠道初始化成功 回调
     *
     * @param params 渠道返回的参数
     */
    protected final void channelInitSuccess(Map<String, String> params) {
        // The channel's params are ignored. Unlike initCallback.initSuc, this path does not store
        // extParams or reset initAttempts before server init.
        requestInitConfig();
    }

    /**
     * 渠道登录失败 回调
     */
    protected final void channelLoginFail() {
    }

    /**
     * 渠道登录成功 回调
     */
    protected final void channelLoginSuccess(Map<String, String> loginCallBackMap) {
        FLogger.i(logTag, "渠道登录成功,开始验证...");
    }

    /**
     * 渠道支付失败 回调
     */
    protected final void channelPayFail() {

    }

    /**
     * 渠道支付成功 回调
     */
    protected final void channelPaySuccess() {

    }

    /**
     * @param orderId   订单号
     * @param payParam  支付参数
     * @param callback  回调
     */
    protected void checkAndCollectPay(String orderId, String payParam, final BaseListener callback) {
        // Overridable hook; the default leaves order status checking to ServerApi.
        ServerApi.checkOrderStatus(orderId, payParam, callback);
    }

    protected void getLoginParams(HashMap<String, String> extension, final BaseListener callback) {
        // Overridable hook that fetches channel login parameters from the server using the given
        // extension fields.
        ServerApi.fetchLoginParams(extension, callback);
    }

    protected Class<? extends IOrder> getOrderClass() {
        // Response type that createOrder parses into; a subclass returns its own IOrder type to
        // receive channel-specific order fields.
        return BaseOrderId.class;
    }

    /**
     * 请求订单状态
     */
    protected void checkOrderStatus(String cpOrderId, final BaseListener callback) {
        ServerApi.queryChannelOrder(cpOrderId, callback);
    }

    protected void checkPush(final BaseListener callback) {
        // Sends the current account id, which is null before the first login and empty after a
        // logout or a failed login.
        ServerApi.getPushOrder(callback, userId);
    }

    /**
     * Bound to the main looper, so dialogs, activity launches and payChannel run on the UI thread
     * whichever thread posted the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ANNOUNCEMENT:
                    //停服公告
                    String notice = (String) msg.obj;
                    // A stop notice with no text still shows, using a default message.
                    if (TextUtils.isEmpty(notice)) {
                        notice = "服务器停机中...";
                    }
                    new NoticeDialog(activity, "公告", notice, "", null)
                            .show(NoticeDialog.TYPE_CONFIRM);
                    break;
                case MSG_NOTICE_DIALOG:
                    //初始化公告
                    InitResult.InitNotice initNotice = (InitResult.InitNotice) msg.obj;
                    String noticeTitle = initNotice.getTitle();
                    String noticeContent = initNotice.getContent();
                    // The init notice dialog appears only when both title and content are present;
                    // a banned account gets the close-style dialog.
                    if (!TextUtils.isEmpty(noticeTitle) && !TextUtils.isEmpty(noticeContent)) {
                        int type = loginIntercepted ? NoticeDialog.TYPE_CLOSE : NoticeDialog.TYPE_CONFIRM;
                        new NoticeDialog(activity, noticeTitle, noticeContent, "", null)
                                .show(type);
                    }
                    break;
                case MSG_OPEN_CHAPAY:

                    // Array built in pay: payment URL, server order id, then game order id, in
                    // that order.
                    String[] arr = (String[])msg.obj;
                    // The listener is set statically before launch so the payment activity can
                    // report results to the game.
                    FusionChaActivity.setListener(globalListener);
                    try {
                        Intent intent = new Intent(activity, FusionChaActivity.class);
                        intent.putExtra("url", arr[0]);
                        intent.putExtra("naf_orderId", arr[1]);
                        intent.putExtra("cp_orderId", arr[2]);
                        intent.putExtra("channel_id", getChannelId());
                        intent.putExtra("channel_name", getChannelName());
                        // The result comes back to the activity with request code 200; a failure
                        // to launch is only logged.
                        activity.startActivityForResult(intent, MSG_OPEN_CHAPAY);
                    }catch (Exception e){
                        FLogger.Ex(logTag,e);
                    }

                    break;

                // Posted two seconds after a verified login; the restriction result is handled by
                // subControllerListener.
                case MSG_SUB_CONTROLLER:
                    //登录后检查包限制
                    new RestrictPackageChecker(subControllerListener)
                            .requestRestrictInfo(activity, getChannelName(), getChannelVersion());
                    break;
                case MSG_LOGIN_NOTICE:
                    // Posted one second after login, so the login notice request is made before
                    // the restriction check.
                    new LoginNoticeManager(getUser_id(), getChannelName(), getChannelVersion())
                            .requestNotice();
                    break;
                case MSG_RELOGIN:
                    // Posted by login while init is still pending; it re-enters login, which
                    // counts another retry.
                    login(activity);
                    break;
                case MSG_PAY:
                    FusionPayParams param = (FusionPayParams) msg.obj;
                    // The game order id is stored before payChannel so PayResultListener and the
                    // recharge broadcast can attach it to the result.
                    payOrderId = param.getOrderId();
                    payChannel(activity, param, new PayResultListener());
                    break;
            }
        }
    };

    /**
     * Passed to loginChannel. The first onLoginSuc form takes a result that is already verified;
     * the second sends the channel's parameters to the server for verification.
     */
    private loginStateListener loginListener = new loginStateListener() {

        @Override
        public void onLoginSuc(ServerLoginResult serverLoginResult) {
            // A null verify listener means no channel-specific fields are merged into the login
            // data.
            handleLoginResult(serverLoginResult, null);
        }

        @Override
        public void onLoginSuc(final Map<String, String> callBackMap, final IverifyListener listener) {
            FLogger.i(logTag, "渠道登录成功,开始验证...");
            verifyLogin(callBackMap, listener);
        }

        @Override
        public void onLoginFailed(final String message) {
            // Clearing loggedIn and userId lets the next verified login be treated as new, even
            // for the same account.
            loggedIn = false;
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    globalListener.onLoginFailed(message);
                }
            });
            userId = "";
        }

        @Override
        public void onLogout(final boolean loginAccountSwitch) {
            // Logout also cancels the status checker so the next login builds a new one. Clearing
            // userId stops handleLoginResult's same-id check from skipping a re-login to the same
            // account.
            loggedIn = false;
            FLogger.d(logTag, "回调 cp登出:" + loginAccountSwitch);
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    loginCache = null;
                    globalListener.onLogout(loginAccountSwitch);
                }
            });
            if (sessionTask != null) {
                sessionTask.cancelTask();
                sessionTask = null;
            }
            userId = "";
        }
    };

    /**
     * 渠道初始化方法
     */
    protected abstract void onCreate(Application application);

    /**
     * 配置读取成功后回调配置json
     */
    protected void onSetUrl(String url) {

    }

    /**
     * 渠道初始化方法
     *
     * @param activity 游戏主activity
     * @param listener 初始化回调接口
     */
    protected abstract void initChannel(Activity activity, final initListener listener);

    /**
     * 渠道登录
     *
     * @param activity 游戏主activity
     * @param listener 渠道登录结果回调
     */
    protected abstract void loginChannel(Activity activity, final loginStateListener listener);

    /**
     * 渠道退出
     *
     * @param activity           游戏主activity
     * @param listener           dialog回调
     * @return true:渠道自行处理退出
     */
    protected abstract boolean exitChannel(Activity activity, dialogListener listener);

    @Override
    public void submitData(Activity activity, FusionUserExtraData param) {
        // Role data is dropped until server init has succeeded.
        if (!sdkInitialized) {
            FLogger.e(logTag, "has not init ");
            return;
        }
        // This switch only logs the data type; it does not affect processing.
        switch (param.getDataType()) {
            case 1:
                FLogger.d("角色类型：选择服务器");
                break;
            case 2:
                FLogger.d("角色类型：创建角色");
                break;
            case 3:
                FLogger.d("角色类型：进入游戏");
                break;
            case 4:
                FLogger.d("角色类型：升级");
                break;
            case 5:
                FLogger.d("角色类型：离开游戏");
                break;
        }
        FLogger.d("上报角色数据：" + param);
        final int type = param.getDataType();
        final String zoneId = param.getServerId();
        final String zoneName = param.getServerName();
        // This local holds the role id; the account id is read later as
        // PolymerChannelSdk.this.userId.
        final String userId = param.getRoleId();
        final String userName = param.getRoleName();
        // Type 1 (server selection) needs only the server fields; every other type also needs the
        // role id and name. A missing field drops the whole report, and the channel is not called
        // either.
        if (type == 1) {
            if (TextUtils.isEmpty(zoneId) || TextUtils.isEmpty(zoneName)) {
                Log.e(logTag, "server info is empty");
                return;
            }
        } else {
            if (TextUtils.isEmpty(zoneId) || TextUtils.isEmpty(zoneName) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName)) {
                Log.e(logTag, "role info is empty");
                return;
            }
        }

        // Types 2, 3 and 4 are reported to the server on an executor thread. Creating a role (type
        // 2) produces two reports, first as type 2 and then as type 4.
        if (type == 2 || type == 3 || type == 4) {
            ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    RoleReporter.reportRoleInfo(getChannelName(), getChannelVersion(), param, PolymerChannelSdk.this.userId, type);
                    if (type == 2) {
                        RoleReporter.reportRoleInfo(getChannelName(), getChannelVersion(), param, PolymerChannelSdk.this.userId, 4);
                    }
                }
            });
        }
        // The channel receives every type that passes validation, including 1 and 5, which are not
        // sent to the server here.
        submitChannelData(activity, param);
    }

    protected abstract void submitChannelData(Activity activity, FusionUserExtraData param);

    /**
     * {@inheritDoc}
     */
    @Override
    public void optcApi(String params, String callback) {
        // Only logs and shows a toast; no request is made.
        FLogger.i("成功调用optcApi接口type" + params + " params:" + callback);
        if (activity != null) {
            Toast.makeText(activity, "成功调用optcApi接口type:" + params, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void pay(final Activity activity, final FusionPayParams param) {
        // Checks run in this order: init, then login, then the forced update, which blocks the
        // payment silently.
        if (!sdkInitialized) {
            UIUtil.toastShortOnMain(activity, "未初始化成功，停止支付!");
            return;
        }
        if (!loggedIn) {
            UIUtil.toastShortOnMain(activity, "登录状态已经丢失，请重启游戏再试！！");
            return;
        }
        if (forceUpdating) {
            return;
        }
        // The server creates the order from the payment params, the account id and optional
        // channel fields, and parses it as getOrderClass's type.
        ServerApi.createOrder(param, getUser_id(), getChannelOrderSpecialParam(param),
                getOrderClass(), new ApiCallback<IOrder>() {
            @Override
            public void onSuccess(IOrder order) {
                FLogger.i(logTag, "order:" + order);
                // The order is attached before buildPayUrl because the URL is built from param.
                param.setNafOrder(order);
                //生成支付链接
                String url = ServerApi.buildPayUrl(param, getUser_id());
                param.setH5PayUrl(url);

                Message message = new Message();
                // For a chapy order, the payment URL and both order ids go to FusionChaActivity.
                // Otherwise param goes to payChannel. Both paths go through the handler so they
                // run on the main thread.
                if(order.isChapy()){
                    String chapy_url = ServerApi.buildPayUrl(param, getUser_id());
                    FLogger.i(logTag, "Chapay_url:" + chapy_url);

                    String[] arr = new String[3];
                    arr[0] = chapy_url;
                    arr[1] = param.getFusionOrder().getOrder_id();
                    arr[2] = param.getOrderId();
                    message.what = MSG_OPEN_CHAPAY;
                    message.obj = arr ;
                }else {
                    message.what = MSG_PAY;
                    message.obj = param;
                }
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                // An order creation failure is only shown as a toast; the payment listener is not
                // called.
                UIUtil.toastShortOnMain(activity, message);
            }
        });
    }

    protected Map<String, String> getChannelOrderSpecialParam(FusionPayParams param) {
        // Null means no channel-specific order fields are sent.
        return null;
    }

    protected abstract void payChannel(Activity activity, FusionPayParams param, final payListener listener);

    @Override
    public void login(final Activity activity) {
        // The flag is set before any check, so it is set even when this login is refused.
        DeviceInfo.loginFlag = true;
        if (!sdkInitialized) {
            // Before init, each call counts a retry. Calls 1 to 4 reload config and schedule a
            // single re-login three seconds later, removing any pending one first. The fifth call
            // shows a toast and stops retrying.
            loginRetryCount++;
            if (loginRetryCount < 5) {
                loadChannelConfig();
                handler.removeMessages(MSG_RELOGIN);
                handler.sendEmptyMessageDelayed(MSG_RELOGIN, 3000);
            } else {
                UIUtil.toastShortOnMain(activity, "未初始化成功,请检查网络重启!");
            }
            return;
        }
        loginRetryCount = 0;
        // Re-running server init refreshes loginIntercepted; the login itself is not retried
        // automatically.
        if (loginIntercepted) {
            FLogger.i(logTag, "拦截登录请求,重新请求服务器查看是否拦截");
            requestInitConfig();
            return;
        }
        // Set by restrict type 1, and nothing in this class clears it, so every later login is
        // refused.
        if (forcedLogout) {
            UIUtil.toastShortOnMain(activity, "无法执行登录操作");
            return;
        }
        if (forceUpdating) {
            FLogger.d(logTag, "在执行强更操作!");
            return;
        }

        // When already logged in, the cached result is replayed to the game instead of calling the
        // channel again.
        if (loggedIn) {
            if ("193".equals(SdkConfig.getInstance().getGameId())) {
                if (loginCache != null) {
                    // For game "193", the counter starts at 0 and rises by one per replay, so five
                    // replays succeed and the sixth call logs out instead.
                    if (loginCache.first < 5) {
                        loginCache = new Pair<>(loginCache.first + 1, loginCache.second);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reads loginCache when the runnable runs, so it uses whatever
                                // value the field holds at that moment.
                                globalListener.onLoginSuc(loginCache.second);
                            }
                        });
                    }else{
                        logout(activity, false);
                    }
                    return;
                }
            }
            // For other games, the stored login JSON is sent directly on the calling thread. If it
            // is empty, the channel login runs again.
            if (!TextUtils.isEmpty(loginJson)) {
                globalListener.onLoginSuc(loginJson);
                return;
            }
        }
        loginChannel(activity, loginListener);
    }

    @Override
    public void logout(Activity activity, boolean loginAccountSwitch) {
        // Logout needs an active login; the channel reports completion through
        // loginListener.onLogout.
        if (!loggedIn) {
            FLogger.e(logTag, "还未登录!");
            return;
        }
        FLogger.i(logTag, "开始渠道sdk登出...");
        logoutChannel(activity, loginAccountSwitch);
    }

    /**
     * 渠道登出方法
     *
     * @param activity
     */
    protected abstract void logoutChannel(Activity activity, boolean loginAccountSwitch);

    @Override
    public void exit(final Activity activity) {
        // The same listener serves both the channel's exit dialog and the default confirmation
        // dialog.
        dialogListener dialogListener = new dialogListener() {
            @Override
            public void clickConfirm() {
                loggedIn = false;
                // 退出游戏
                FLogger.d(logTag, "回调cp 点击了确认退出");
                // ExitRunnable calls notifyExit and then killGame in a finally block, so the
                // process ends even if the game's onExit throws.
                UIUtil.runUI(activity, new ExitRunnable() {
                    @Override
                    void notifyExit() {
                        if (globalListener != null) {
                            globalListener.onExit();
                        }
                    }

                    @Override
                    void killGame() {
                        Log.e("sdk", "maybe to exit game");
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                });
            }

            @Override
            public void clickCancel() {
                // 不退出游戏
                FLogger.d(logTag, "点击了取消退出");
            }

            @Override
            public void onDismiss() {
                FLogger.d(logTag, "退出对话框消失");
            }
        };

        // The channel's exit is used only after init, and only if it returns true, meaning it
        // shows its own dialog; otherwise the default dialog uses localized confirm, keep-playing
        // and exit strings.
        if (sdkInitialized && exitChannel(activity, dialogListener)) {

        } else {
            FLogger.d(logTag, "exitNormal");
            new NoticeDialog(activity,
                    ApplicationHelper.getInstance().getString("f_language_string_confirm_exit"),
                    ApplicationHelper.getInstance().getString("f_language_string_keep_gaming"),
                    ApplicationHelper.getInstance().getString("f_language_string_exit_game"),
                    dialogListener).show(NoticeDialog.TYPE_MESSAGE);
        }
    }

    @Override
    public void hideFloatView(Activity activity) {
    }

    @Override
    public void showFloatView(Activity activity) {
    }

    @Override
    public void checkRealNameInfo(Activity activity, CheckRealNameInfo checkRealNameInfo) {
    }

    @Override
    public void onGetRealNameInfo(Activity activity, RealNameCallback callback) {
    }

    @Override
    public void uploadAccountTimes(Activity activity, long expire_time) {
    }

    @Override
    public String getGamePackageId() {
        return SdkConfig.getInstance().getPackageId();
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    /**
     * Teardown stops network callbacks, the action receiver, the account status checks and any
     * open update dialog. An error while stopping the download service is only logged.
     */
    @Override
    public void onDestroy(Activity activity) {
        // Stops the onNetworkStatus callbacks that initModule registered.
        NetworkMonitor.getInstance().unregister(this);
        if (sessionTask != null) {
            sessionTask.cancelTask();
            sessionTask = null;
        }

        if (receiver != null) {
            // The receiver was registered on the application context, so it is unregistered there.
            // Setting it to null lets a later initModule register a new one.
            activity.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
        if (updateChecker != null) {
            updateChecker.dismissDialog();
            updateChecker = null;
        }
        FLogger.d(logTag, "onDestroy=======");

        try {
            activity.stopService(new Intent(activity, DownLoadService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook that initModule calls on every invocation, before attempts are counted or any check
     * runs.
     */
    protected void onCreate(Activity activity) {
    }

    protected final String getBaseUrl() {
        return UrlConfig.getInstance().getUrlBuffer(3).toString();
    }

    protected static void uploadMonitorLog(Map<String, String> fields) {
        ServerApi.uploadMonitorLog(fields);
    }

    protected String post(String subUrl, Map<String, String> data) {
        // The data is copied into a new HashMap for the request, so data must not be null; the
        // copy constructor throws on null. The call returns the response body as a string.
        return HttpHelper.getInstance()
                .requestSync(HttpHelper.HttpMethod.POST, subUrl, new HashMap<>(data));
    }

    /**
     * Null before the first verified login, and empty after a logout or a login failure.
     */
    public String getUser_id() {
        return userId;
    }

    protected Timer getTimer() {
        return timer;
    }

    protected final void logd(Object msg) {
        // Logs under the channel name as the tag; a null message is logged as a placeholder
        // instead of failing.
        if (msg == null) {
            Log.d(getChannelName(), "null object");
            return;
        }
        Log.d(getChannelName(), msg.toString());
    }

    /**
     * Handles three actions: init re-runs channel init, exit starts the exit flow, and a recharge
     * result with status 0 fails the pending payment. A missing status extra defaults to 0 and
     * counts as a failure.
     */
    private class SdkActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "cn.game.sdk.init")) {
                initChannel(activity, initCallback);
            } else if (Objects.equals(intent.getAction(), "cn.game.sdk.exit")) {
                exit(activity);
            } else if (Objects.equals(intent.getAction(), "cn.game.sdk.recharge")) {
                String action = intent.getStringExtra("action");
                if ("result".equals(action)) {
                    int status = intent.getIntExtra("status", 0);
                    String message = intent.getStringExtra("message");
                    if (status == 0 && payOrderId != null) {
                        globalListener.onPayFail(buildPayCallbackJson(message, payOrderId));
                        payOrderId = null;
                    }
                }
            }
        }
    }

    /**
     * Results are posted to the UI thread. Only the first result per order reaches the game,
     * because payOrderId is cleared once it is used.
     */
    private class PayResultListener implements payListener {
        @Override
        public void onPaySuc(final String message) {
            FLogger.w(logTag, "回调cp 支付成功:" + message);
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    if (payOrderId != null) {
                        globalListener.onPaySuc(buildPayCallbackJson(message, payOrderId));
                        payOrderId = null;
                    }
                }
            });
        }

        @Override
        public void onPayFail(final String message) {
            FLogger.w(logTag, "回调cp 支付失败:" + message);
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    if (payOrderId != null) {
                        globalListener.onPayFail(buildPayCallbackJson(message, payOrderId));
                        payOrderId = null;
                    }
                }
            });
        }
    }

    /**
     * Runs after server init succeeds, either directly or once the notice page closes. The game's
     * initSuc is sent only when the update check calls onContinue.
     */
    private void startAgreementCheck() {
        FLogger.i(logTag, "回调cp  sdk初始化成功");
        updateChecker = new UpdateChecker(getChannelName(), getChannelVersion(),
                new UpdateChecker.UpdateCallback() {
                    @Override
                    public void onDialogShown() {
                        forceUpdating = true;
                    }

                    @Override
                    public void onContinue() {
                        forceUpdating = false;
                        if (globalListener != null) {
                            Map<String, String> map = new HashMap<>();
                            map.put("agreement_url", ConfigUtil.getValue(activity, "agreement_url"));
                            map.put("private_url", ConfigUtil.getValue(activity, "private_url"));
                            // The game receives the channel's init map as its toString form under
                            // "ext", or an empty string if the channel gave none.
                            map.put("ext", extParams == null ? "" : extParams.toString());
                            globalListener.initSuc(new Gson().toJson(map));
                        }
                    }
                });
        updateChecker.checkUpdate();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void initModule(Activity activity, FusionsdkListener listener) {
        FLogger.d(logTag, "开始初始化sdk");
        // The listener and activity are replaced on every call, so later callbacks go to the most
        // recent caller.
        globalListener = listener;
        this.activity = activity;
        onCreate(activity);
        initAttempts++;
        networkAvailable = NetworkUtil.isConnected(activity);
        // Offline failure is reported only after more than three attempts. Earlier offline
        // attempts continue and can fail later in config loading.
        if (!networkAvailable && initAttempts > 3 && !sdkInitialized) {
            Toast.makeText(activity, "请检查网络后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // From the eleventh attempt on, init is refused even when online.
        if (initAttempts > 10) {
            Toast.makeText(activity, "请关闭游戏，检查网络后打开重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // Registered only once, on the application context, so it stays active past this activity
        // until onDestroy unregisters it.
        if (receiver == null) {
            receiver = new SdkActionReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.game.sdk.init");
            filter.addAction("cn.game.sdk.exit");
            filter.addAction("cn.game.sdk.recharge");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                activity.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }else{
                activity.getApplicationContext().registerReceiver(receiver, filter);
            }
        }

        NetworkMonitor.getInstance().init(activity.getApplication());
        NetworkMonitor.getInstance().register(this);

        SdkStatsReporter.getInstance().reportInit(getChannelName(), getChannelVersion());
        // The policy URL fetch runs alongside the main chain; the config load then leads to
        // channel init.
        fetchPolicyUrls();
        loadChannelConfig();
    }

    private void fetchPolicyUrls() {
        // The fetch runs only when TriggerThrottle allows the "policy" key. The agreement and
        // privacy URLs are saved to a private preferences file, and both request errors and thrown
        // exceptions are ignored.
        if (TriggerThrottle.shouldTrigger(activity.getApplicationContext(), "policy")) {
            try {
                String url = UrlConfig.getInstance().buildUrlFromBase(SdkConfig.getInstance().getUrl(),
                        "api_url", "get_before");
                ApiClient.requestAsyncWithSign(getChannelName(), getChannelVersion(), url, null, new SuccessCallback<ProtocolInfo>() {
                    @Override
                    public void onSuccess(ProtocolInfo protocolInfo) {
                        SharedPreferences.Editor edit =
                                activity.getSharedPreferences("bqi_user_shell", Context.MODE_PRIVATE).edit();
                        edit.putString("agreement_url", protocolInfo.getBeProtocol());
                        edit.putString("private_url", protocolInfo.getBePrivacy());
                        edit.apply();
                    }
                }, PolymerChannelSdk::ignoreError);
            } catch (Exception e) {
                ignoreError(e);
            }
        }
    }

    private static void ignoreError(Exception ignored) {
    }

    /**
     * The settings request starts when the instance is built, so the result may already be ready
     * at initModule. Each load clears the field afterwards, so the next load starts a new fetch.
     */
    private Future<ConfigData> configFuture = ServerApi.fetchSettings();

    private void loadChannelConfig() {
        // With settings already loaded, channel init runs directly on the calling thread and no
        // fetch is made.
        if (channelConfigReady) {
            initChannel(activity, initCallback);
            configFuture = null;
            return;
        }
        // The blocking Future.get runs on an executor thread, off the main thread.
        ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (configFuture == null) {
                    configFuture = ServerApi.fetchSettings();
                }
                ConfigData configs;
                try {
                    configs = configFuture.get();
                } catch (ExecutionException |
                         InterruptedException e) {
                    e.printStackTrace();
                    configs = null;
                }
                // A null result or a nonzero code is a failure: channelConfigReady stays false, so
                // the next load fetches again, and the game receives initFailed.
                if (configs == null || configs.getCode() != 0) {
                    channelConfigReady = false;
                    channelInitFail("读取配置失败");
                } else {
                    // Subclasses receive the settings JSON before initChannel runs.
                    onSetUrl(configs.buildJson());
                    channelConfigReady = true;
                    UIUtil.runUI(activity, new Runnable() {
                        @Override
                        public void run() {
                            initChannel(activity, initCallback);
                        }
                    });
                }
                configFuture = null;
            }
        });
    }

    private initListener initCallback = new initListener() {
        @Override
        public void initSuc(Map<String, String> map) {
            // Resets the attempt counter and keeps the channel's map so it can be included in the
            // game's initSuc later.
            FLogger.i(logTag, "渠道sdk初始化成功 :" + (map == null ? "null" : map.toString()));
            // 初始化成功，重置初始化尝试次数
            initAttempts = 0;
            extParams = map;
            requestInitConfig();
        }

        @Override
        public void initFailed(String message) {
            FLogger.i(logTag, "回调cp 渠道sdk初始化失败:" + message);
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    // The channel's message is passed to the game with a prefix, on the UI thread.
                    globalListener.initFailed("渠道初始化失败:" + message);
                }
            });
        }
    };

    private void requestInitConfig() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(MSG_DELAYED_CHECK, 2000);
        }

        //全局初始化
        ServerApi.init(activity, new ApiCallback<InitResult>() {
            @Override
            public void onSuccess(InitResult result) {
                // Init is marked done as soon as the server answers, before the notice and update
                // steps; pay and login can proceed from here.
                sdkInitialized = true;
                loginIntercepted = result.isBanned();
                if (result.getInitNotice() == null) {
                    FLogger.v(logTag, "没有配置公告 init_notice == null");
                    startAgreementCheck();
                } else {
                    NoticeActivity.start(activity, result.getInitNotice().getNoticeCfg(),
                            result.getInitNotice().getTypeId(), new PageFinishListener() {
                                @Override
                                public void pageFinish() {
                                    startAgreementCheck();
                                }
                            });
                }
            }

            @Override
            public void onFailed(int code, String message) {
                // Server init failure goes through channelInitFail, which moves to the main thread
                // if needed.
                channelInitFail(message);
            }
        });
    }

    /**
     * Set only by restrict type 1; login checks it and refuses from then on.
     */
    private boolean forcedLogout = false;
    private RestrictPackageChecker.RestrictListener subControllerListener =
            new RestrictPackageChecker.RestrictListener() {
                @Override
                public void onRestrictResult(int restrictType, String errMsg) {
                    /*
                     * restrictType说明：
                     * 1：限制登录
                     * 2：终止运行
                     */
                    if (restrictType == 1) {
                        if (TextUtils.isEmpty(errMsg)) {
                            UIUtil.toastShortOnMain(activity, "游戏异常，请咨询开发商...");
                        } else {
                            UIUtil.toastShortOnMain(activity, errMsg);
                        }
                        // Type 1 also clears loggedIn and tells the game it was logged out without
                        // an account switch. Other restrict type values are ignored.
                        forcedLogout = true;
                        loggedIn = false;

                        FusionsdkListener listener = globalListener;
                        if (listener != null) {
                            listener.onLogout(false);
                        }
                    } else if (restrictType == 2) {
                        Log.e("sdk", "subControllerlistener exit by sdk");
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                }
            };

    /**
     * 向服务端验证渠道登录
     *
     * @param map      渠道登录返回的参数，透传给后台
     */
    private void verifyLogin(final Map<String, String> map, final IverifyListener verifyListener) {
        // The channel's login parameters go to the server. Success continues in handleLoginResult
        // with the channel's verify listener; failure shows a toast and reports onLoginFailed on
        // the UI thread.
        ServerApi.login(map, new ApiCallback<ServerLoginResult>() {
            @Override
            public void onSuccess(ServerLoginResult response) {
                handleLoginResult(response, verifyListener);
            }

            @Override
            public void onFailed(int code, String message) {
                UIUtil.toastShortOnMain(activity, message);
                UIUtil.runUI(activity, new Runnable() {
                    @Override
                    public void run() {
                        globalListener.onLoginFailed(message);
                    }
                });
            }
        });
    }

    /**
     * 处理服务端登录验证结果并回调给cp
     */
    private void handleLoginResult(ServerLoginResult response,
                                   final IverifyListener verifyListener) {

        // The server's user id must not be null. A result for the account already stored is
        // ignored, so the game is not notified twice and the checker is not restarted.
        String cur_userid = response.getUser_id();
        if (cur_userid.equals(userId)) {
            FLogger.d(logTag, "cur_userid is equals userid");
            return;
        }
        userId = cur_userid;
        loggedIn = true;
        final Map<String, String> userInfoMap = new HashMap<String, String>();
        userInfoMap.put("userId", userId);
        userInfoMap.put("new_sign", response.getNew_sign());

        int channelId = response.getF_channel_id();
        // A channel id of -1 from the server falls back to FusionCommonSdk's channel id.
        if (channelId == -1) {
            channelId = FusionCommonSdk.getInstance().getChannelId();
        }
        userInfoMap.put("channelId", String.valueOf(channelId));

        String channel = response.getF_channel();
        // An empty channel name from the server falls back to FusionCommonSdk's name.
        if (TextUtils.isEmpty(channel)) {
            channel = FusionCommonSdk.getInstance().getChannelName();
        }
        String channel_ver = getChannelVersion();
        // The version is this channel's own only when the server channel matches getChannelName;
        // for example, a different channel name yields "1.0".
        if (!channel.equals(getChannelName())) {
            channel_ver = "1.0";
        }
        userInfoMap.put("channelName", channel);
        userInfoMap.put("channelVersion", channel_ver);
        // Game "211" reports the platform game id as packageId; all other games use the package
        // id.
        if ("211".equals(SdkConfig.getInstance().getGameId())) {
            userInfoMap.put("packageId", SdkConfig.getInstance().getPfGameId());
        } else {
            userInfoMap.put("packageId", SdkConfig.getInstance().getPackageId());
        }
        userInfoMap.put("timestamp", response.getTimestamp());
        userInfoMap.put("guid", response.getGuid());
        userInfoMap.put("cp_ext", response.getCp_ext());
        // Missing age, adult status or visitor flags are sent as "0".
        userInfoMap.put("age", (response.getAge() == null) ? "0" : response.getAge());
        userInfoMap.put("realNameStatus",
                (response.getAdultStatus() == null) ? "0" : response.getAdultStatus());
        userInfoMap.put("isVisitors",
                (response.getIsVisitors() == null) ? "0" : response.getIsVisitors());
        // 渠道定制参数
        if (verifyListener != null) {
            // Channel extras are merged last, so they overwrite any base key with the same name.
            Map<String, String> dataMap = verifyListener.onVerifySuccess(response);
            if (dataMap != null) {
                userInfoMap.putAll(dataMap);
            }
        }
        // 记住渠道登入账号
        loginJson = GsonUtil.GsonToString(userInfoMap);
        FLogger.w(logTag, "回调cp 登录验证成功:" + userId);

        // One status checker is kept per signed-in session. Logout and onDestroy cancel it and clear
        // it, so the next login builds a new one for the new account.
        if (sessionTask == null) {
            sessionTask = new AccountStatusChecker(userId, getChannelName(), getChannelVersion(), getTimer(), this);
        }
        sessionTask.startTask();

        // Resets the replay counter used by login for game "193".
        loginCache = new Pair<>(0, loginJson);
        UIUtil.runUI(activity, new Runnable() {
            @Override
            public void run() {
                globalListener.onLoginSuc(loginCache.second);
            }
        });
        // The restriction check runs two seconds after login and the login notice one second
        // after, so the notice request goes first.
        handler.sendEmptyMessageDelayed(MSG_SUB_CONTROLLER, 2000);
        handler.sendEmptyMessageDelayed(MSG_LOGIN_NOTICE, 1000);
    }

    /**
     * Builds {"orderId", "ext"} for the game. A put failure is only logged, and whatever was added
     * so far is returned.
     */
    private String buildPayCallbackJson(String message, String orderId) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("ext", message);
        } catch (Exception e) {
            FLogger.Ex(logTag, e);
        }
        return json.toString();
    }


    /**
     * Separates notifying the game from ending the process, so that run can guarantee the kill in
     * its finally block.
     */
    private abstract class ExitRunnable implements Runnable {
        abstract void notifyExit();

        abstract void killGame();

        @Override
        public void run() {
            try {
                notifyExit();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                killGame();
            }
        }
    }
}
