/*
 * Exercises FusionPay's checks through the FusionCommonSdk singleton. Each failed check is
 * answered with onPayFail, which the game writes to its log, and no make_order request is sent.
 * The first test trips the checks one at a time in order by changing a single field of the game's
 * order. The second shows that a type-9 report for server "2" and a type-3 report with an empty
 * server id leave the cached login role in place, so a normal pay still places its order.
 */
package fusion.mj.communal.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.example.game.GameActivity;

import fusion.SdkTest;
import fusion.mj.means.proxy.FusionCommonSdk;
import fusion.mj.means.proxy.FusionPayParams;
import fusion.mj.means.proxy.FusionUserExtraData;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** FusionPay's checks, each answered with onPayFail in this order, and the role they check against. */
public class SdkFacadeTest extends SdkTest {
    @Test
    public void payChecksAnswerInOrderBeforeAnyOrder() throws Exception {
        FusionCommonSdk sdk = FusionCommonSdk.getInstance();
        GameActivity game = startGame();
        await("enter report", () -> server.routes().contains("role&login"));
        // The game reports its role as soon as it is logged in, so the pay before any report is
        // made with the cached role taken away, and the role is then put back.
        Object facade = field(FusionCommonSdk.class, "facade").get(sdk);
        Field cachedRole = field(facade.getClass(), "userExtraData");
        Object role = cachedRole.get(facade);
        cachedRole.set(facade, null);
        // No cached role, so the first check fails with the message that no game data was
        // reported.
        sdk.FusionPay(game, game.order());
        cachedRole.set(facade, role);

        FusionPayParams otherRole = game.order();
        // A different role name fails the role-match check. The empty order id is never examined,
        // because the role is checked first.
        otherRole.setRoleName("villain");
        otherRole.setOrderId("");
        sdk.FusionPay(game, otherRole);
        FusionPayParams noOrder = game.order();
        // The role matches, so a null order id is what fails; the empty callback URL is checked
        // only after it.
        noOrder.setOrderId(null);
        noOrder.setCallBackUrl("");
        sdk.FusionPay(game, noOrder);
        FusionPayParams noCallback = game.order();
        noCallback.setCallBackUrl(null);
        sdk.FusionPay(game, noCallback);
        // The messages appear in the order the checks run, one for each pay.
        assertEquals(List.of("没有游戏数据上报，无法拉起支付", "角色ID、名字、区服、区id与上传角色信息不一致，无法拉起支付",
                "没有设置支付订单ID", "没有设置支付回调"), payFails(game));
        // None of the refused pays reached order creation.
        assertFalse(server.routes().contains("pay&make_order"));
    }

    @Test
    public void roleCreationAndReportsWithoutServerKeepTheRoleForPay() throws Exception {
        FusionCommonSdk sdk = FusionCommonSdk.getInstance();
        GameActivity game = startGame();
        await("enter report", () -> server.routes().contains("role&login"));
        for (String serverId : new String[]{"2", ""}) {
            FusionUserExtraData other = new FusionUserExtraData();
            // Both reports use role id r2 and another server id, so they differ from the role the
            // game entered with.
            other.setDataType(serverId.isEmpty() ? FusionUserExtraData.DATA_TYPE_3 : FusionUserExtraData.DATA_TYPE_9);
            other.setServerId(serverId);
            other.setRoleId("r2");
            sdk.FusionSubmitData(game, other);
        }
        sdk.FusionPay(game, game.order());
        await("order", () -> server.routes().contains("pay&make_order"));
        // The substring is shared by the refusal messages, so its absence means no pay check
        // failed.
        assertFalse(shows(game, "无法拉起支付"));
    }

    private static List<String> payFails(GameActivity game) {
        // Keeps only the onPayFail lines of the game's log and strips their prefix.
        return Arrays.stream(game.log.getText().toString().split("\n")).filter(l -> l.startsWith("game <- onPayFail: "))
                .map(l -> l.substring("game <- onPayFail: ".length())).collect(Collectors.toList());
    }
}
