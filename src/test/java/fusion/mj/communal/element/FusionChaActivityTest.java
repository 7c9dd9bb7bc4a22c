package fusion.mj.communal.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.graphics.Color;

import com.example.game.GameActivity;

import fusion.SdkTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import platform.PlatformServer;

/**
 * Job 7: an order with chmethod true opens the H5 pay page; after a pay click and close the order
 * check answers the game. BaseDialogView's background colour is an emptied literal that
 * Color.parseColor refuses, so the page is opened here with that one colour read as transparent.
 */
@Config(shadows = FusionChaActivityTest.EmptyColour.class)
public class FusionChaActivityTest extends SdkTest {
    @Test
    public void h5OrderOpensPayPageWhoseCloseAfterPayClickChecksTheOrder() throws Exception {
        server.setContent("pay&make_order", "{\"order_id\":\"F-h5\",\"chmethod\":true}");
        GameActivity game = startGame();
        await("enter report", () -> server.routes().contains("role&login"));
        game.payButton.performClick();
        await("pay page", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(FusionChaActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("url");
        assertTrue(url, url.startsWith(PlatformServer.BASE + "?wap&&p=") && url.contains("&ts="));

        ActivityController<FusionChaActivity> closed = Robolectric.buildActivity(FusionChaActivity.class, intent).setup();
        closed.get().holder.closeButton.performClick();
        assertTrue(closed.get().isFinishing());
        closed.pause().stop().destroy();

        ActivityController<FusionChaActivity> page = Robolectric.buildActivity(FusionChaActivity.class, intent).setup();
        ShadowWebView web = shadowOf(page.get().holder.getWebView());
        assertEquals(url, web.getLastLoadedUrl());
        FusionChaActivity.JsBridge js = (FusionChaActivity.JsBridge) web.getJavascriptInterface("webView");
        js.payClick();
        js.PayConfirm();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        idle(Duration.ofSeconds(4));
        assertFalse(server.routes().contains("order&check_h5"));
        await("order check", () -> shows(game, "game <- onPayFail"));
        assertEquals(1, server.routes().stream().filter("order&check_h5"::equals).count());
    }

    @Implements(Color.class)
    public static class EmptyColour {
        @Implementation
        protected static int parseColor(String colour) {
            return colour.isEmpty() ? Color.TRANSPARENT : reflector(ColorReflector.class).parseColor(colour);
        }

        @ForType(Color.class)
        interface ColorReflector {
            @Static
            @Direct
            int parseColor(String colour);
        }
    }
}
