package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import fusion.mj.communal.element.SplashScreenActivity;
import fusion.mj.communal.utils.various.ApplicationHelper;

import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import platform.PlatformServer;

/**
 * Runs the example game under Robolectric against the platform server stand-in: splash and consent,
 * init, login, role report, pay (unpaid at the channel stand-in) and exit. The game prints each
 * callback it receives. Started by the README's run command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        PlatformServer.start();
        // The SDK ends the process after onExit; here that ends the run instead of the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
            SplashScreenActivity splash = controller.get();
            View panel = splash.findViewById(ApplicationHelper.getInstance().getViewId("ll_content"));
            await("consent panel", () -> panel.getVisibility() == View.VISIBLE);
            System.out.println("splash: consent panel shown, agreeing");
            splash.findViewById(ApplicationHelper.getInstance().getViewId("btn_ok")).performClick();
            Intent[] next = new Intent[1];
            await("entry activity", () -> (next[0] = shadowOf(splash).peekNextStartedActivity()) != null);
            System.out.println("splash: starting " + next[0].getComponent().getClassName());
            controller.pause().stop().destroy();

            GameActivity game = Robolectric.buildActivity(GameActivity.class, next[0]).setup().get();
            await("role report", () -> game.log.getText().toString().contains("onLoginSuc"));
            idle(Duration.ofSeconds(3));
            game.payButton.performClick();
            await("pay result", () -> game.log.getText().toString().contains("onPay"));
            try {
                game.exitButton.performClick();
                await("exit", () -> game.log.getText().toString().contains("onExit"));
            } catch (SecurityException e) {
                System.out.println("sdk: process ends (" + e.getMessage() + ")");
            }
        } finally {
            System.setSecurityManager(null);
            PlatformServer.stop();
        }
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }
}
