package fusion.communal.primary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;

import com.example.game.GameActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import fusion.SdkTest;
import fusion.mj.communal.utils.various.ClickThrottle;
import fusion.mj.means.proxy.FusionCommonSdk;
import fusion.mj.means.proxy.FusionPayParams;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 6 and 8: pay through the order and the channel, and exit through the channel. */
public class PolymerChannelSdkTest extends SdkTest {
    @Test
    public void orderGoesToChannelWhoseAnswerReachesTheGame() throws Exception {
        GameActivity game = startGame();
        await("role report", () -> server.routes().contains("role&login"));
        FusionPayParams order = game.order();
        FusionCommonSdk.getInstance().FusionPay(game, order);
        await("unpaid", () -> shows(game, "onPayFail: {\"orderId\":\"" + order.getOrderId() + "\",\"ext\":\"支付失败\"}"));
        assertTrue(server.routes().contains("pay&make_order"));

        MiCommplatform.setPayResultCode(0);
        field(ClickThrottle.class, "lastClickTime").set(null, 0L);
        FusionPayParams paid = game.order();
        paid.setOrderId("cp-paid");
        FusionCommonSdk.getInstance().FusionPay(game, paid);
        await("paid", () -> shows(game, "onPaySuc: {\"orderId\":\"cp-paid\",\"ext\":\"支付成功\"}"));
    }

    @Test
    public void channelExitReachesTheGameAndEndsTheProcessOnlyWhenConfirmed() throws Exception {
        GameActivity game = startGame();
        await("init", () -> shows(game, "initSuc"));
        MiCommplatform.setExitCode(10002);
        game.exitButton.performClick();
        assertFalse(shows(game, "onExit"));

        MiCommplatform.setExitCode(10001);
        SecurityException exit = assertThrows(SecurityException.class, game.exitButton::performClick);
        assertEquals("exit 0", exit.getMessage());
        assertTrue(shows(game, "game <- onExit"));
    }

    @Test
    public void beforeInitTheSdksOwnDialogAsks() throws Exception {
        server.setCode("init&", 1);
        GameActivity game = startGame();
        await("init refused", () -> shows(game, "initFailed"));
        game.exitButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出游戏吗？", shadowOf(dialog).getMessage().toString());
        Button keep = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("继续游戏", keep.getText().toString());
        keep.performClick();
        idle(Duration.ofMillis(10));
        assertFalse(dialog.isShowing());

        game.exitButton.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button exit = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("退出游戏", exit.getText().toString());
        exit.performClick();
        assertThrows(SecurityException.class, () -> idle(Duration.ofMillis(10)));
        assertTrue(shows(game, "game <- onExit"));
    }
}
