/*
 * Drives the game through the test server and checks which "role&" routes its role reports
 * produce: a login report on entry, then creation and level reports, and nothing for reports made
 * while init is refused, for a role with no name, or for other data types. The shared server
 * records every route in arrival order, and roleRoutes filters that record. Each await therefore
 * counts the reports gathered so far in the whole test method, not the ones since the last step.
 */
package fusion.communal.primary;

import static org.junit.Assert.assertEquals;

import com.example.game.GameActivity;

import fusion.SdkTest;
import fusion.mj.means.proxy.FusionCommonSdk;
import fusion.mj.means.proxy.FusionUserExtraData;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** The game's role reports reach the server under their type's route. */
public class RoleReporterTest extends SdkTest {
    @Test
    public void enterCreateAndLevelUpAreReported() throws Exception {
        GameActivity game = startGame();
        // startGame reports the role on entry by itself, so the first role route exists before any
        // submit.
        await("enter report", () -> roleRoutes().equals(List.of("role&login")));
        game.submitRole(FusionUserExtraData.DATA_TYPE_2);
        // One create submit raises the count from 1 to 3, so creation sends two routes.
        await("create report", () -> roleRoutes().size() == 3);
        game.submitRole(FusionUserExtraData.DATA_TYPE_4);
        await("level report", () -> roleRoutes().size() == 4);
        // The three routes after the login are sorted before comparing, because replies may arrive
        // in any order.
        assertEquals(List.of("role&add", "role&level", "role&level"), roleRoutes().subList(1, 4).stream().sorted().collect(Collectors.toList()));
    }

    @Test
    public void reportsBeforeInitWithoutRoleOrOfOtherTypesAreNotSent() throws Exception {
        server.setCode("init&", 1);
        GameActivity game = startGame();
        await("init refused", () -> shows(game, "initFailed"));
        // This report is made while init has failed; the final assertion shows it never reached
        // the server.
        game.submitRole(FusionUserExtraData.DATA_TYPE_3);

        server.setCode("init&", 0);
        GameActivity second = startGame();
        await("enter report", () -> roleRoutes().size() == 1);
        // This role has a type, server and role id but no role name; along with the type-1 and
        // type-5 reports that follow, the assertion at the end shows none of them is sent.
        FusionUserExtraData nameless = new FusionUserExtraData();
        nameless.setDataType(FusionUserExtraData.DATA_TYPE_4);
        nameless.setServerId("1");
        nameless.setServerName("S1");
        nameless.setRoleId("r1001");
        FusionCommonSdk.getInstance().FusionSubmitData(second, nameless);
        second.submitRole(FusionUserExtraData.DATA_TYPE_1);
        second.submitRole(FusionUserExtraData.DATA_TYPE_5);
        second.submitRole(FusionUserExtraData.DATA_TYPE_2);
        // The create report is submitted last, so the sleep after it leaves time for any earlier
        // report that was still going to arrive.
        await("create report", () -> roleRoutes().size() == 3);
        Thread.sleep(300);
        assertEquals(List.of("role&add", "role&level", "role&login"), roleRoutes().stream().sorted().collect(Collectors.toList()));
    }

    private static List<String> roleRoutes() {
        // Keeps only role routes, so init and other calls the server records do not affect the
        // counts.
        return server.routes().stream().filter(r -> r.startsWith("role&")).collect(Collectors.toList());
    }
}
