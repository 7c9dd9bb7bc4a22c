/*
 * Builds NoticeActivity under Robolectric for three of its types and drives it by walking the
 * window's view tree. It covers the login slide, which the game starts once user&after_login
 * returns a slideshow, the type-2 web page, and the type-3 agreement page. Clicks are checked
 * through the activities they start, the broadcasts sent, whether the page finishes, and the
 * log&buoy_log reports the server records. A separate test checks the mixed-content mode that
 * WebViewHelper sets.
 */
package fusion.mj.communal.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.game.GameActivity;

import fusion.SdkTest;
import fusion.mj.communal.ui.widget.ProgressWebView;
import fusion.mj.communal.utils.various.ApplicationHelper;
import fusion.mj.communal.utils.various.WebViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import platform.PlatformServer;

/**
 * NoticeActivity's slide, web and agreement pages. Type 0 (NoticeFragment) cannot open: its
 * WebContainer's background colour is an emptied literal, which Color.parseColor refuses.
 */
public class NoticeActivityTest extends SdkTest {

    /** Every view under root that is of type, or shows text when text is given. */
    private static <T extends View> List<T> views(View root, Class<T> type, String text) {
        // Walks the tree depth first with the parent before its children, so the list follows
        // layout order; the last ImageView found below is taken as the close button.
        List<T> found = new ArrayList<>();
        // The text filter casts to TextView, so text may be given only with TextView or a
        // subclass; any other view would throw ClassCastException here.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type, text));
            }
        }
        return found;
    }

    private static View click(NoticeActivity page, String text) {
        // Takes the first match; if no view shows the text, get(0) throws
        // IndexOutOfBoundsException.
        View view = views(page.getWindow().getDecorView(), TextView.class, text).get(0);
        view.performClick();
        return view;
    }

    private static long reports() {
        // Each slide click and each close sends one log&buoy_log, so the count rises 0, 1, 2.
        return server.routes().stream().filter("log&buoy_log"::equals).count();
    }

    @Test
    public void loginSlideIsDownloadedShownOpenedAndClosedWithReports() throws Exception {
        // The slide image is served by the test server itself, so its download shows up as the
        // page&slide.png route.
        server.setContent("user&after_login", "{\"slideshow\":{\"img_url\":\"" + PlatformServer.BASE
                + "?page&slide.png\",\"url\":\"http://game/event\",\"open_type\":1},\"time_slice\":\"0\"}");
        GameActivity game = startGame();
        await("slides", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent slides = shadowOf(game).getNextStartedActivity();
        NoticeActivity page = Robolectric.buildActivity(NoticeActivity.class, slides).setup().get();
        ViewPager pager = views(page.getWindow().getDecorView(), ViewPager.class, null).get(0);
        // The image downloads in the background, and the pager gets its adapter only once it has
        // arrived.
        await("downloaded slide", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        // A second page built from the same intent already shows the slide; the route count below
        // proves the image was fetched once and served from cache.
        NoticeActivity again = Robolectric.buildActivity(NoticeActivity.class, slides).setup().get();
        assertEquals("shown again from the cache", 1, views(again.getWindow().getDecorView(), ViewPager.class, null).get(0).getAdapter().getCount());
        assertEquals(1, server.routes().stream().filter("page&slide.png"::equals).count());

        // The first pager child is the slide, and clicking it opens its url with ACTION_VIEW.
        pager.getChildAt(0).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://game/event", open.getDataString());
        await("slide click report", () -> reports() == 1);

        List<ImageView> images = views(page.getWindow().getDecorView(), ImageView.class, null);
        // The close button is the last ImageView in tree order.
        images.get(images.size() - 1).performClick();
        assertTrue(page.isFinishing());
        await("close report", () -> reports() == 2);
    }

    @Test
    public void webPageLoadsTheAddressAndBackCloses() {
        String url = PlatformServer.BASE + "?page&privacy";
        NoticeActivity page = Robolectric.buildActivity(NoticeActivity.class,
                new Intent().putExtra("url", url).putExtra("type", 2)).setup().get();
        ProgressWebView web = views(page.getWindow().getDecorView(), ProgressWebView.class, null).get(0);
        // The web view must sit in the fl_container layout, looked up by name.
        assertEquals(ApplicationHelper.getInstance().getId("fl_container"), ((View) web.getParent()).getId());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        page.findViewByName("btn_back").performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void noticeWebViewBlocksInsecureContentOnSecurePages() {
        WebView web = new WebView(RuntimeEnvironment.getApplication());
        WebViewHelper.configureWebView(RuntimeEnvironment.getApplication(), web, PlatformServer.BASE + "?page&notice");
        // configureWebView sets NEVER_ALLOW for this address.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void agreementPageOpensItsLinksAndRefusingWithLoginAsksTheSdkToExit() {
        // isLogin 1 changes what refusing does: the page stays open and asks for an exit instead
        // of closing.
        Intent intent = new Intent().putExtra("type", 3).putExtra("title", "T").putExtra("desc", "D")
                .putExtra("user_agreement", "http://game/a").putExtra("privacy", "http://game/p").putExtra("isLogin", 1);
        ActivityController<NoticeActivity> controller = Robolectric.buildActivity(NoticeActivity.class, intent).setup();
        NoticeActivity page = controller.get();
        assertFalse(views(page.getWindow().getDecorView(), TextView.class, "D").isEmpty());
        click(page, "《用户协议》");
        // The agreement link starts a page for its url.
        assertEquals("http://game/a", shadowOf(page).getNextStartedActivity().getStringExtra("url"));
        click(page, "《隐私政策》");
        Intent privacy = shadowOf(page).getNextStartedActivity();
        // The privacy link starts a type-2 web page for its url.
        assertEquals(2, privacy.getIntExtra("type", -1));
        assertEquals("http://game/p", privacy.getStringExtra("url"));

        // With isLogin 1, refusing sends the cn.game.sdk.exit broadcast and the page stays open
        // until the user agrees.
        click(page, "拒绝");
        assertFalse(page.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("cn.game.sdk.exit", sent.get(sent.size() - 1).getAction());
        click(page, "同意");
        assertTrue(page.isFinishing());

        // putExtra changes the same intent, so this page differs only in isLogin.
        page = Robolectric.buildActivity(NoticeActivity.class, intent.putExtra("isLogin", 0)).setup().get();
        click(page, "拒绝");
        assertTrue("refusing without login closes", page.isFinishing());
    }
}
