/*
 * Runs the launcher SplashScreenActivity under Robolectric against the test server's
 * api_url&get_before policy reply. It checks the splash picture in portrait and land, the
 * ll_content consent panel, its privacy and agreement links opening type-2 NoticeActivity pages,
 * and the hand-over to GameActivity. Consent is stored as agreen_protocol in fusion_config_101,
 * and once set it skips both the policy request and the panel. The policy's is_open and is_login
 * flags decide whether the panel shows and what refusing does. The policy addresses are cached in
 * bqi_user_shell and fetched again once trigger_config's policy time is set 25 hours back.
 */
package fusion.mj.communal.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.game.GameActivity;

import fusion.SdkTest;
import fusion.mj.communal.utils.various.ApplicationHelper;
import fusion.mj.means.module.ModuleLoader;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** The launcher's splash picture, consent panel, policy links and hand-over to the game. */
public class SplashScreenActivityTest extends SdkTest {
    /**
     * The route under which the server records the policy request.
     */
    private static final String POLICY = "api_url&get_before";

    private static View view(SplashScreenActivity splash, String name) {
        // View ids are looked up by resource name through ApplicationHelper.
        return splash.findViewById(ApplicationHelper.getInstance().getViewId(name));
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * page marks each reply: page "x" gives title "Tx", privacy address ?page&xp and agreement
     * address ?page&xa.
     */
    private static String policy(int isOpen, int isLogin, String page) {
        return "{\"is_open\":" + isOpen + ",\"is_login\":" + isLogin + ",\"title\":\"T" + page + "\",\"desc\":\"d\","
                + "\"be_privacy\":\"" + PlatformServer.BASE + "?page&" + page + "p\",\"be_protocol\":\"" + PlatformServer.BASE
                + "?page&" + page + "a\"}";
    }

    /** Launches the splash and waits for its consent panel. */
    private static ActivityController<SplashScreenActivity> panel() throws InterruptedException {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The panel becomes visible only after the policy has arrived and the splash has finished
        // its fade.
        await("consent panel", () -> view(splash.get(), "ll_content").getVisibility() == View.VISIBLE);
        return splash;
    }

    private static Intent started(SplashScreenActivity splash) throws InterruptedException {
        await("next activity", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The game's entry activity is started and the splash ends (it stops re-checking the launch). */
    private static void assertGameStarted(ActivityController<SplashScreenActivity> splash) throws InterruptedException {
        assertEquals(GameActivity.class.getName(), started(splash.get()).getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // Runs the rest of the lifecycle so the finished splash does not act during later steps.
        splash.pause().stop().destroy();
    }

    private static void assertOpens(SplashScreenActivity splash, String link, String url) throws InterruptedException {
        // Each link click should start a type-2 NoticeActivity carrying the expected url.
        view(splash, link).performClick();
        Intent page = started(splash);
        assertEquals(NoticeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(2, page.getIntExtra("type", -1));
        assertEquals(url, page.getStringExtra("url"));
    }

    @Test
    public void splashFadesInBeforeThePanelWhoseLinksOpenThePolicyAndAgreeingStartsTheGame() throws Exception {
        // A fade of a minute, so that it cannot end before the policy arrives.
        meta().putInt("fusion_splash_time", 60000);
        // Only create runs here, yet the picture is already set as the background.
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).create();
        SplashScreenActivity splash = controller.get();
        assertEquals(ApplicationHelper.getInstance().getDrawable("fusion_commonsdk_welecome").getConstantState(),
                view(splash, "rl_content").getBackground().getConstantState());
        // The policy arrives while the picture still fades in: the panel waits.
        for (int i = 0; i < 300 && splash.policy == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View panel = view(splash, "ll_content");
        // The policy has arrived but the panel is still INVISIBLE, because the fade is not over.
        assertTrue(splash.policy != null && panel.getVisibility() == View.INVISIBLE);

        controller.start().postCreate(null).resume().visible();
        // Advances 61 s of virtual time, past the 60000 ms fade, so the waiting panel can show.
        idle(Duration.ofSeconds(61));
        await("consent panel", () -> panel.getVisibility() == View.VISIBLE);
        // The server's default policy gives this title and the privacy and agreement addresses
        // checked next.
        assertEquals("用户协议与隐私政策", ((TextView) view(splash, "tv_title")).getText().toString());
        assertOpens(splash, "tv_privacy", PlatformServer.BASE + "?page&privacy");
        assertOpens(splash, "tv_user_agreement", PlatformServer.BASE + "?page&agreement");

        view(splash, "btn_ok").performClick();
        assertGameStarted(controller);
        // Agreeing stores consent; refusing, as the next test shows, does not.
        assertTrue(prefs("fusion_config_101").getBoolean("agreen_protocol", false));
    }

    @Test
    public void storedConsentSkipsThePolicyAndThePanel() throws Exception {
        // commit writes synchronously, so the splash reads the consent during create.
        prefs("fusion_config_101").edit().putBoolean("agreen_protocol", true).commit();
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertGameStarted(splash);
        assertEquals(View.INVISIBLE, view(splash.get(), "ll_content").getVisibility());
        // No policy request is made once consent is stored.
        assertFalse(server.routes().contains(POLICY));
    }

    @Test
    @Config(qualifiers = "land")
    public void openAndLoginFlagsChooseBetweenGoingInAskingAndEnding() throws Exception {
        server.setContent(POLICY, policy(0, 0, "x"));
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The land qualifier selects the _land picture.
        assertEquals(ApplicationHelper.getInstance().getDrawable("fusion_commonsdk_welecome_land").getConstantState(),
                view(splash.get(), "rl_content").getBackground().getConstantState());
        assertGameStarted(splash);
        // With is_open 0 the game starts without the panel.
        assertEquals("is_open 0 does not ask", View.INVISIBLE, view(splash.get(), "ll_content").getVisibility());

        server.setContent(POLICY, policy(1, 0, "x"));
        splash = panel();
        // With is_open 1 and is_login 0, refusing still starts the game.
        view(splash.get(), "btn_cancle").performClick();
        assertGameStarted(splash);
        assertFalse("refusing stores no consent", prefs("fusion_config_101").getBoolean("agreen_protocol", false));

        server.setContent(POLICY, policy(1, 1, "x"));
        splash = panel();
        view(splash.get(), "btn_cancle").performClick();
        // With is_login 1, refusing opens a dialog whose message contains the policy title Tx.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("Tx"));
        assertThrows(SecurityException.class, () -> {
            ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        idle(Duration.ofSeconds(4));
        // Four seconds later nothing has been started, so refusing with login never hands over to
        // the game.
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }

    @Test
    public void withNoChannelModuleThePanelStillAsksAndAgreeingStartsTheGame() throws Exception {
        Bundle meta = meta();
        meta.putString("fusion_userimp", "fusion.sdk.channel.none.None");
        meta.putString("module_collect_name", "collect");
        // Clearing the ModuleLoader singleton makes it load again with the changed meta values.
        clear(ModuleLoader.class, "instance");
        ActivityController<SplashScreenActivity> splash = panel();
        assertEquals("用户协议与隐私政策", ((TextView) view(splash.get(), "tv_title")).getText().toString());
        // agreeing hands the monitor's init record to the server and starts the game
        view(splash.get(), "btn_ok").performClick();
        assertGameStarted(splash);
    }

    @Test
    public void failedPolicyIsAskedAgainFromTheLinks() throws Exception {
        // A "[]" reply gives the splash no policy; the panel still shows, but its title stays
        // empty.
        server.setContent(POLICY, "[]");
        SplashScreenActivity splash = panel().get();
        // Clearing the stub lets the next request get the server's default policy.
        server.setContent(POLICY, null);
        view(splash, "tv_privacy").performClick();
        // Clicking a link with no policy shows a network-error toast and requests the policy
        // again, which fills in the title.
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        await("policy asked again", () -> ((TextView) view(splash, "tv_title")).getText().length() > 0);
        assertOpens(splash, "tv_privacy", PlatformServer.BASE + "?page&privacy");
    }

    @Test
    public void policyAddressesAreCachedOncePerDayForTheGamesInit() throws Exception {
        // The first launch fetches the policy, and the time of that fetch is stored.
        panel();
        server.setContent(POLICY, policy(1, 0, "new"));
        GameActivity game = startGame();
        await("initSuc", () -> shows(game, "initSuc"));
        assertTrue(shows(game, "api?page\\u0026privacy"));
        assertEquals(1, server.routes().stream().filter(POLICY::equals).count());

        // Setting the stored time 25 hours back makes the next splash fetch again and cache the
        // "new" addresses.
        prefs("trigger_config").edit().putLong("policy", System.currentTimeMillis() - Duration.ofHours(25).toMillis()).commit();
        panel();
        assertEquals(PlatformServer.BASE + "?page&newp", prefs("bqi_user_shell").getString("private_url", null));
        assertEquals(PlatformServer.BASE + "?page&newa", prefs("bqi_user_shell").getString("agreement_url", null));
    }
}
