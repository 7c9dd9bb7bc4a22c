/*
 * Pays from the game's button with a make_order reply stubbed to chmethod true. It then checks the
 * intent the SDK starts for the H5 pay page: its target class, a wap URL carrying p and ts
 * parameters, and the order id extra. Finally it builds FusionChaActivity from that intent and
 * expects StringIndexOutOfBoundsException.
 */
package fusion.mj.communal.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.game.GameActivity;

import fusion.SdkTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import platform.PlatformServer;

/**
 * An order with chmethod true opens the H5 pay page on the wap address. BaseDialogView's
 * background colour is an emptied literal, which Color.parseColor refuses, so the page runs with the
 * empty value and stops while it builds its view.
 */
public class FusionChaActivityTest extends SdkTest {
    @Test
    public void h5OrderOpensPayPageOnTheWapAddress() throws Exception {
        // Replaces only the content of the make_order reply; other routes keep the server's
        // defaults.
        server.setContent("pay&make_order", "{\"order_id\":\"F-h5\",\"chmethod\":true}");
        GameActivity game = startGame();
        await("enter report", () -> server.routes().contains("role&login"));
        game.payButton.performClick();
        // Pay runs asynchronously, so the test waits until an activity start has been recorded.
        await("pay page", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(FusionChaActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("url");
        // The URL is passed as the failure message so a mismatch shows it.
        assertTrue(url, url.startsWith(PlatformServer.BASE + "?wap&&p=") && url.contains("&ts="));
        assertEquals("F-h5", intent.getStringExtra("naf_orderId"));

        assertThrows(StringIndexOutOfBoundsException.class,
                () -> Robolectric.buildActivity(FusionChaActivity.class, intent).setup());
    }
}
