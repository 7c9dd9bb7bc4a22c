/*
 * Drives the example game end to end in one test. It builds the SDK splash activity, waits for the
 * consent panel and agrees, then starts the entry activity that the splash asked for with that
 * same intent. From there the game's own callbacks chain init, login and role report. The test
 * then clicks pay and exit and waits for each callback to appear in the game's log.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import fusion.SdkTest;
import fusion.mj.communal.element.SplashScreenActivity;
import fusion.mj.communal.utils.various.ApplicationHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example game under Robolectric against the platform server stand-in: splash and consent,
 * init, login, role report, pay (unpaid at the channel stand-in) and exit. The game prints each
 * callback it receives. Started by the README's run command.
 */
public class ExampleRun extends SdkTest {

    @Test
    public void run() throws Exception {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SplashScreenActivity splash = controller.get();
        View panel = splash.findViewById(ApplicationHelper.getInstance().getViewId("ll_content"));
        await("consent panel", () -> panel.getVisibility() == View.VISIBLE);
        System.out.println("splash: consent panel shown, agreeing");
        splash.findViewById(ApplicationHelper.getInstance().getViewId("btn_ok")).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand the peeked intent out, since a captured local
        // must be effectively final.
        await("entry activity", () -> (next[0] = shadowOf(splash).peekNextStartedActivity()) != null);
        System.out.println("splash: starting " + next[0].getComponent().getClassName());
        controller.pause().stop().destroy();

        // Reusing the intent the splash started keeps any extras it carried into the game
        // activity.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, next[0]).setup().get();
        // onLoginSuc shows before the role report is sent, because GameActivity submits the role
        // from inside that callback.
        await("role report", () -> shows(game, "onLoginSuc"));
        idle(Duration.ofSeconds(3));
        game.payButton.performClick();
        await("pay result", () -> shows(game, "onPay"));
        try {
            game.exitButton.performClick();
            await("exit", () -> shows(game, "onExit"));
        } catch (SecurityException e) {
            // SdkTest turns the SDK's end of the process into this exception.
            System.out.println("sdk: process ends (" + e.getMessage() + ")");
        }
    }
}
