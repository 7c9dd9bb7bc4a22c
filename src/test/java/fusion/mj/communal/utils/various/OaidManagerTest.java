package fusion.mj.communal.utils.various;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bun.miitmdid.core.IIdentifierListener;
import com.dqoaid.OaidUtil;

import fusion.SdkTest;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 20: the OAID request (FusionInit's first step) reaches the identifier SDK; getUtma falls back to it. */
public class OaidManagerTest extends SdkTest {

    @Test
    public void requestedOaidIsStoredAndGetUtmaReturnsIt() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        OaidManager.getInstance(game).requestOaid();
        await("the oaid", OaidManager::isOaidReady);
        List<String> sdkId = new ArrayList<>();
        new OaidUtil().InitSdk(game, (IIdentifierListener) (support, supplier) -> sdkId.add(supplier.getOAID()));
        assertEquals(sdkId.get(0), FusionCommonSdk.getInstance().getUtma(game));
        assertEquals(sdkId.get(0), DeviceInfo.getInstance(game).getUtma());
    }
}
