/*
 * Drives the example game against the server and checks what reaches its FusionsdkListener: init
 * and its request order, login replay and retries, restriction and ban logouts, pay outcomes
 * chosen through MiCommplatform, and exit with and without the channel. Most tests start the game,
 * wait with await on text in the game's log, and read payloads back with value and count. The
 * server's route list shows which requests were made and in what order. A few tests reach into
 * PolymerChannelSdk, SdkConfig, UrlConfig and AccountStatusChecker by reflection to force failures
 * or shorten timers.
 */
package fusion.communal.primary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.Button;

import com.example.game.GameActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import fusion.SdkTest;
import fusion.mj.communal.api.UrlConfig;
import fusion.mj.communal.element.NoticeActivity;
import fusion.mj.communal.primary.listenercallbacks.dialogListener;
import fusion.mj.communal.primary.listenercallbacks.initListener;
import fusion.mj.communal.primary.listenercallbacks.loginStateListener;
import fusion.mj.communal.primary.listenercallbacks.payListener;
import fusion.mj.communal.utils.various.ClickThrottle;
import fusion.mj.means.callback.FusionsdkListener;
import fusion.mj.means.module.ModuleLoader;
import fusion.mj.means.proxy.FusionCommonSdk;
import fusion.mj.means.proxy.FusionPayParams;
import fusion.mj.means.proxy.FusionUserExtraData;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** Init, login, logout, pay and exit from the example game to the callbacks it receives. */
public class PolymerChannelSdkTest extends SdkTest {
    private final FusionCommonSdk sdk = FusionCommonSdk.getInstance();

    @Test
    public void initSucCarriesPolicyUrlsAndExt() throws Exception {
        GameActivity game = startGame();
        await("initSuc", () -> shows(game, "initSuc"));
        JSONObject json = new JSONObject(value(game, "initSuc"));
        assertEquals(PlatformServer.BASE + "?page&agreement", json.getString("agreement_url"));
        assertEquals(PlatformServer.BASE + "?page&privacy", json.getString("private_url"));
        assertEquals("", json.getString("ext"));
        List<String> routes = server.routes();
        // Settings are fetched before init is called, and init before the spread request; indexOf
        // compares where each route first appears.
        assertTrue(routes.indexOf("api_url&get_setting") < routes.indexOf("init&"));
        assertTrue(routes.indexOf("init&") < routes.indexOf("spread&index"));
    }

    @Test
    public void initFailsOnServerRefusalOrMissingAppIdAndLoginGivesUpAfterFourRetries() throws Exception {
        // A non-zero code makes the server refuse init, so initFailed reaches the game instead of
        // initSuc.
        server.setCode("init&", 1);
        GameActivity game = startGame();
        await("initFailed", () -> shows(game, "initFailed"));
        // Login while init has failed keeps retrying init, and 13 s of looper time lets the
        // retries fall due. Five initFailed lines, the startup failure plus four retries, end in a
        // toast and no login.
        sdk.FusionLogin(game);
        idle(Duration.ofSeconds(13));
        await("retries", () -> count(game, "initFailed") == 5);
        assertEquals("未初始化成功,请检查网络重启!", ShadowToast.getTextOfLatestToast());
        assertFalse(shows(game, "initSuc") || shows(game, "onLoginSuc"));

        server.setCode("init&", 0);
        // Init is accepted again but the app id meta-data is removed, and onApplicationCreate runs
        // again on the same Application. The next game's init is expected to fail inside the
        // channel with the app id message.
        meta().remove("miGameAppId");
        sdk.onApplicationCreate(RuntimeEnvironment.getApplication());
        GameActivity second = startGame();
        await("initFailed", () -> shows(second, "initFailed: 渠道初始化失败:xiaomi appid is null"));
    }

    @Test
    public void settingsAreReadAgainWhenNetworkReturnsAfterMoreThanThreeFailedInits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.setCode("api_url&get_setting", 1);
        // The bqi_user_shell preferences are emptied and the settings request refused, so each
        // init below fails on reading settings.
        app.getSharedPreferences("bqi_user_shell", Context.MODE_PRIVATE).edit().clear().commit();
        // As if the settings fetch started with the channel had already failed.
        field(PolymerChannelSdk.class, "configFuture").set(ModuleLoader.getInstance().getModule(app), null);
        GameActivity game = null;
        // Three failures, not more than three, so the network return below must not read settings
        // again.
        for (int i = 0; i < 3; i++) {
            GameActivity g = game = startGame();
            await("initFailed", () -> shows(g, "initFailed: 读取配置失败"));
        }
        int reads = Collections.frequency(server.routes(), "api_url&get_setting");
        // Neither a new settings request nor another initFailed may follow; the real sleep and the
        // idle give any read the callback did start time to reach the server.
        networkReturns();
        Thread.sleep(500);
        idle(Duration.ofSeconds(1));
        assertEquals(reads, Collections.frequency(server.routes(), "api_url&get_setting"));
        assertEquals(1, count(game, "initFailed"));

        // The fourth failure passes three, so a network return with settings served again reads
        // them, and init and login finish on that game. The two extra reads are the fourth init's
        // and the network return's.
        GameActivity last = startGame();
        await("initFailed", () -> shows(last, "initFailed"));
        server.setCode("api_url&get_setting", 0);
        networkReturns();
        await("initSuc", () -> shows(last, "initSuc") && shows(last, "onLoginSuc"));
        assertEquals(reads + 2, Collections.frequency(server.routes(), "api_url&get_setting"));
    }

    @Test
    public void loginGivesServerUserAndRepeatCallReplaysIt() throws Exception {
        GameActivity game = startGame();
        await("onLoginSuc", () -> shows(game, "onLoginSuc"));
        String login = value(game, "onLoginSuc");
        JSONObject json = new JSONObject(login);
        // guid is the server's userId with a g in front.
        assertEquals("g" + json.getString("userId"), json.getString("guid"));
        assertEquals("11", json.getString("channelId"));
        assertEquals("mi", json.getString("channelName"));
        assertEquals("18", json.getString("age"));
        // A repeat call answers from memory: the same JSON is in the log twice, but the server saw
        // one login request.
        sdk.FusionLogin(game);
        assertEquals(2, count(game, "onLoginSuc: " + login));
        assertEquals(1, Collections.frequency(server.routes(), "user&login"));
    }

    @Test
    public void loginBeforeInitRetriesUntilInitSucceeds() throws Exception {
        // A plain Activity, not the game, so the recorder is the only listener and login happens
        // only when called.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        sdk.FusionInit(activity, recorder(calls));
        // Login is called before init can finish; the recorder shows it held back until after
        // initSuc.
        sdk.FusionLogin(activity);
        await("onLoginSuc", () -> calls.contains("onLoginSuc"));
        assertTrue(calls.indexOf("initSuc") < calls.indexOf("onLoginSuc"));
    }

    @Test
    public void gameId193ReplaysLoginFiveTimesThenLogsOut() throws Exception {
        GameActivity game = startGame();
        await("onLoginSuc", () -> shows(game, "onLoginSuc"));
        // Set after the first login. With gameId 193, five repeat calls are still answered (six
        // onLoginSuc lines counting the first), and the next call logs out with switchAccount
        // false instead.
        field(SdkConfig.class, "gameId").set(SdkConfig.getInstance(), "193");
        for (int i = 0; i < 5; i++) {
            sdk.FusionLogin(game);
        }
        assertEquals(6, count(game, "onLoginSuc"));
        sdk.FusionLogin(game);
        // Gives anything that call posted to the main looper time to run before the counts are
        // read.
        idle(Duration.ofMillis(100));
        assertEquals(6, count(game, "onLoginSuc"));
        assertTrue(shows(game, "onLogout: false"));
    }

    @Test
    public void logoutReachesGameAndNextLoginSignsInAgain() throws Exception {
        GameActivity game = startGame();
        await("onLoginSuc", () -> shows(game, "onLoginSuc"));
        sdk.FusionLogout(game, true);
        await("onLogout", () -> shows(game, "onLogout: true"));
        sdk.FusionLogin(game);
        await("second login", () -> count(game, "onLoginSuc") == 2);
        assertEquals(2, Collections.frequency(server.routes(), "user&login"));
    }

    @Test
    public void afterLoginNoticeOpensAndForbiddenAccountIsLoggedOut() throws Exception {
        Field interval = field(AccountStatusChecker.class, "CHECK_INTERVAL_MS");
        long saved = interval.getLong(null);
        // A static field, so the shortened 300 ms interval is put back in finally for the tests
        // that follow in the same JVM.
        interval.setLong(null, 300);
        try {
            // after_login sends a notice with time_slice and a slideshow image; forbids answers
            // code 1001, which the test expects to log the account out on the next check.
            server.setContent("user&after_login", "{\"time_slice\":\"1\",\"slideshow\":{\"img_url\":\""
                    + PlatformServer.BASE + "?page&img\",\"url\":\"\",\"open_type\":0}}");
            server.setContent("user&forbids", "{\"code\":1001}");
            GameActivity game = startGame();
            await("onLoginSuc", () -> shows(game, "onLoginSuc"));
            await("onLogout", () -> shows(game, "onLogout: false"));
            // peek waits without taking the intent; getNextStartedActivity then takes it to check
            // that it is a NoticeActivity of type 1.
            await("notice", () -> shadowOf(game).peekNextStartedActivity() != null);
            Intent notice = shadowOf(game).getNextStartedActivity();
            assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
            assertEquals(1, notice.getIntExtra("type", -1));
        } finally {
            interval.setLong(null, saved);
        }
    }

    @Test
    public void restrictionType1LogsOutAndBlocksLogin() throws Exception {
        // restrict_package holds JSON inside a JSON string. res_status 1 toasts the message and
        // logs out, and later logins are refused with a toast while onLoginSuc stays at the
        // startup one.
        server.setContent("init&restrict_package", "{\"restrict_package\":\"{\\\"res_status\\\":1,\\\"message\\\":\\\"blocked\\\"}\"}");
        GameActivity game = startGame();
        await("onLogout", () -> shows(game, "onLogout: false"));
        assertEquals("blocked", ShadowToast.getTextOfLatestToast());
        sdk.FusionLogin(game);
        idle(Duration.ofMillis(100));
        assertEquals("无法执行登录操作", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(game, "onLoginSuc"));
    }

    @Test
    public void restrictionType2EndsProcess() throws Exception {
        // res_status 2 lets login finish and then kills the process, which ShadowProcess records
        // instead of ending the JVM.
        server.setContent("init&restrict_package", "{\"restrict_package\":\"{\\\"res_status\\\":2}\"}");
        GameActivity game = startGame();
        await("onLoginSuc", () -> shows(game, "onLoginSuc"));
        await("process killed", () -> ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void orderAndLoginParamQueriesAnswerEmptyWhenTheNetworkFails() throws Exception {
        PolymerChannelSdk module = (PolymerChannelSdk) ModuleLoader.getInstance().getModule(RuntimeEnvironment.getApplication());
        // The settings fetch the channel starts when built sets the address too, so it ends first.
        ((Future<?>) field(PolymerChannelSdk.class, "configFuture").get(module)).get();
        // Port 1 on loopback, where no server is expected to answer, so every request below fails.
        field(UrlConfig.class, "apiUrl").set(UrlConfig.getInstance(), "http://127.0.0.1:1/api");
        // Answers arrive on network threads while await reads the list on the test thread, hence a
        // copy-on-write list.
        List<String> results = new CopyOnWriteArrayList<>();
        module.checkOrderStatus("cp1", results::add);
        // A subclass with nothing of its own shows that the queries AbstractChannelSdk itself
        // makes also answer an empty string when the request fails.
        AbstractChannelSdk channel = new Channel();
        channel.getLoginParams(new HashMap<>(), results::add);
        channel.checkOrderStatus("F1", results::add);
        channel.checkAndCollectPay("F1", "cp1", results::add);
        // Four answers, one per query above, each an empty string.
        await("four answers", () -> results.size() == 4);
        assertEquals(Collections.nCopies(4, ""), results);
    }

    /** A channel on AbstractChannelSdk that does nothing of its own. */
    private static class Channel extends AbstractChannelSdk {
        /**
         * Every abstract method is stubbed; only the inherited queries are used.
         */
        public int getChannelId() { return 11; }
        public String getChannelVersion() { return "1.0"; }
        public String getChannelName() { return "mi"; }
        protected void onApplicationCreate(Application app) {}
        protected void setDebugMode(Activity act, boolean debug) {}
        protected void initSdk(Activity act, initListener listener) {}
        protected boolean showDialog(Activity act, dialogListener listener) { return false; }
        protected void login2(Activity act, loginStateListener listener) {}
        protected void setUserExtraData(Activity act, FusionUserExtraData extra) {}
        protected void pay2(Activity act, FusionPayParams params, payListener listener) {}
        public void initModule(Activity act, FusionsdkListener listener) {}
        public void login(Activity act) {}
        public void logout(Activity act, boolean switchAccount) {}
        public void submitData(Activity act, FusionUserExtraData extra) {}
        public void optcApi(String name, String params) {}
        public void pay(Activity act, FusionPayParams params) {}
        public void exit(Activity act) {}
        public void onActivityResult(Activity act, int request, int result, Intent data) {}
        public void onBackPressed(Activity act) {}
        public void onConfigurationChanged(Activity act, Configuration config) {}
        public void onNewIntent(Activity act, Intent intent) {}
        public void onRequestPermissionsResult(Activity act, int request, String[] names, int[] results) {}
        public void onRestart(Activity act) {}
        public void onStart(Activity act) {}
        public void onStop(Activity act) {}
        public void onWindowFocusChanged(Activity act, boolean hasFocus) {}
    }

    private static void networkReturns() {
        // Calls every registered network callback directly on the test thread, reporting network 1
        // with a validated capability, as a device does when internet returns.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), caps);
        }
    }

    private static String value(GameActivity game, String callback) {
        String log = game.log.getText().toString();
        // Takes the rest of the first "game <- name: " line; 10 is the 8 characters of "game <- "
        // plus ": ". The line must be in the log and end with a newline.
        int start = log.indexOf("game <- " + callback + ": ") + callback.length() + 10;
        return log.substring(start, log.indexOf('\n', start));
    }

    private static int count(GameActivity game, String text) {
        // Limit -1 keeps trailing empty pieces, so n matches give n+1 pieces even at the end of
        // the log: "a x b x" split on "x" gives three pieces, count 2. Pattern.quote makes JSON
        // braces and quotes literal.
        return game.log.getText().toString().split(Pattern.quote(text), -1).length - 1;
    }

    private static FusionsdkListener recorder(List<String> calls) {
        return new FusionsdkListener() {
            public void initSuc(String json) { calls.add("initSuc"); }
            public void initFailed(String msg) { calls.add("initFailed"); }
            public void onLoginSuc(String json) { calls.add("onLoginSuc"); }
            public void onLoginFailed(String msg) { calls.add("onLoginFailed"); }
            public void onLogout(boolean switchAccount) { calls.add("onLogout"); }
            public void onExit() { calls.add("onExit"); }
            public void onPaySuc(String json) { calls.add("onPaySuc"); }
            public void onPayFail(String json) { calls.add("onPayFail"); }
        };
    }

    @Test
    public void orderGoesToChannelWhoseAnswerReachesTheGame() throws Exception {
        GameActivity game = startGame();
        // Waits until the server has the game's role report, so the order below is placed after
        // it.
        await("role report", () -> server.routes().contains("role&login"));
        FusionPayParams order = game.order();
        // Pay code is still -1 from resetSdk, so the channel refuses and onPayFail carries the
        // order id, though the server did make the order.
        FusionCommonSdk.getInstance().FusionPay(game, order);
        await("unpaid", () -> shows(game, "onPayFail: {\"orderId\":\"" + order.getOrderId() + "\",\"ext\":\"支付失败\"}"));
        assertTrue(server.routes().contains("pay&make_order"));

        MiCommplatform.setPayResultCode(0);
        // Resets the time of the last click, so the second pay, moments after the first, is not
        // held back.
        clear(ClickThrottle.class, "lastClickTime");
        FusionPayParams paid = game.order();
        paid.setOrderId("cp-paid");
        FusionCommonSdk.getInstance().FusionPay(game, paid);
        await("paid", () -> shows(game, "onPaySuc: {\"orderId\":\"cp-paid\",\"ext\":\"支付成功\"}"));
    }

    @Test
    public void channelExitReachesTheGameAndEndsTheProcessOnlyWhenConfirmed() throws Exception {
        GameActivity game = startGame();
        await("init", () -> shows(game, "initSuc"));
        // 10002 makes the channel's exit return without confirming, so the game gets no onExit.
        MiCommplatform.setExitCode(10002);
        game.exitButton.performClick();
        assertFalse(shows(game, "onExit"));

        MiCommplatform.setExitCode(10001);
        // 10001 confirms: onExit reaches the game, then exit(0) comes out of the click as the base
        // class's SecurityException.
        SecurityException exit = assertThrows(SecurityException.class, game.exitButton::performClick);
        assertEquals("exit 0", exit.getMessage());
        assertTrue(shows(game, "game <- onExit"));
    }

    @Test
    public void beforeInitTheSdksOwnDialogAsks() throws Exception {
        // Init is refused, so exit below uses the SDK's own AlertDialog rather than the channel's.
        server.setCode("init&", 1);
        GameActivity game = startGame();
        await("init refused", () -> shows(game, "initFailed"));
        game.exitButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出游戏吗？", shadowOf(dialog).getMessage().toString());
        Button keep = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("继续游戏", keep.getText().toString());
        keep.performClick();
        // Runs the main-looper work the click left, then checks that the dialog closed.
        idle(Duration.ofMillis(10));
        assertFalse(dialog.isShowing());

        game.exitButton.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button exit = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("退出游戏", exit.getText().toString());
        exit.performClick();
        // The neutral button exits from a task on the main looper, so the SecurityException comes
        // out of idle rather than out of the click.
        assertThrows(SecurityException.class, () -> idle(Duration.ofMillis(10)));
        assertTrue(shows(game, "game <- onExit"));
    }
}
