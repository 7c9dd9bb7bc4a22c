/*
 * Shows PrivacyDialog on a Robolectric activity with a notice parsed from JSON. The tests check
 * that each link view starts an activity carrying its own URL, that the cancel button's effect
 * depends on is_login, and that without a notice the links do nothing. The listener records
 * confirm and cancel into calls, which is shared by both dialogs the first test shows.
 */
package fusion.mj.communal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.gson.Gson;

import fusion.SdkTest;
import fusion.mj.communal.bean.ProtocolInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** PrivacyDialog's policy links and its refuse button, which follows is_login. */
public class PrivacyDialogTest extends SdkTest {
    private final List<String> calls = new ArrayList<>();

    /**
     * isLogin goes straight into the JSON, and the two links get different URLs so the test can
     * tell which link opened which page.
     */
    private PrivacyDialog show(Activity activity, int isLogin) {
        PrivacyDialog dialog = new PrivacyDialog(activity);
        dialog.setNotice(new Gson().fromJson("{\"is_login\":" + isLogin + ",\"title\":\"T\",\"desc\":\"D\","
                + "\"be_privacy\":\"http://game/privacy\",\"be_protocol\":\"http://game/agreement\"}", ProtocolInfo.class));
        dialog.setListener(new PrivacyDialog.PrivacyDialogListener() {
            @Override
            public void onConfirm(Dialog d) {
                calls.add("confirm");
            }

            @Override
            public void onCancel(Dialog d) {
                calls.add("cancel");
            }
        });
        dialog.show();
        return dialog;
    }

    @Test
    public void linksOpenTheirOwnPagesAndRefusingFollowsIsLogin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyDialog dialog = show(activity, 1);
        assertEquals("T", dialog.tvTitle.getText().toString());
        dialog.tvPrivacy.performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        // The privacy link's intent carries type 2 and the privacy URL; the agreement link is
        // checked by its URL only.
        assertEquals(2, privacy.getIntExtra("type", -1));
        assertEquals("http://game/privacy", privacy.getStringExtra("url"));
        dialog.tvUserAgreement.performClick();
        assertEquals("http://game/agreement", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // With is_login 1, refusing leaves the dialog on screen.
        dialog.btnCancel.performClick();
        assertTrue("refusing with login asks to confirm", dialog.isShowing());
        // A second dialog with is_login 0, where refusing closes it; between the two refusals,
        // calls ends as confirm then cancel.
        dialog = show(activity, 0);
        dialog.btnCancel.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("confirm", "cancel"), calls);
    }

    @Test
    public void linksWithoutANoticeOpenNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyDialog dialog = new PrivacyDialog(activity);
        dialog.show();
        dialog.tvPrivacy.performClick();
        dialog.tvUserAgreement.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(dialog.isShowing());
    }
}
