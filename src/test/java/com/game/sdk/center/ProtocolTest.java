/*
 * Tests the pages behind protocol links in three places: the login and register forms, the
 * ProtocolWebActivity intent action, and the consent dialog the example shows before init. Each
 * link is tapped through CenterCase.clickLink at a fixed character offset. assertPage then checks
 * the dialog that opened and closes it, so the next link starts from the same screen. The offsets
 * depend on the wording of the link strings, so they must move if those resources change.
 */
package com.game.sdk.center;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.game.sdk.example.ExampleActivity;
import com.game.sdk.ui.activities.LoginActivity;
import com.game.sdk.ui.activities.ProtocolWebActivity;
import com.game.sdk.ui.activities.fragments.UserRegisterFragment;
import com.xxx.sdk.web.WebViewHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProtocolTest extends CenterCase {

    /** The last dialog shows the title and the page; its close control closes it. */
    private void assertPage(String titleId, String webId, String closeId, String title, String url) {
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        assertEquals(title, ((TextView) page.findViewById(id(game, titleId))).getText().toString());
        // With webId null the dialog has no WebView of its own, so the shared one from
        // WebViewHelper is checked instead; it must be placed in a view tree and must have loaded
        // exactly the expected URL.
        WebView web = webId != null ? page.findViewById(id(game, webId)) : WebViewHelper.getInstance().getWebView(game);
        assertNotNull(web.getParent());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        click(page.findViewById(id(game, closeId)));
        assertFalse(page.isShowing());
    }

    private void assertProtocolLinks(TextView links) {
        // Offset 8 lands in the user-agreement link and offset 15 in the privacy link; each
        // expected URL is the test server's base URL plus a path.
        clickLink(links, 8);
        assertPage("ug_protocol_title", "ug_webview", "ug_btn_close", str("ug_protocol_user"), server.url() + "/protocol/user");
        clickLink(links, 15);
        assertPage("ug_protocol_title", "ug_webview", "ug_btn_close", str("ug_protocol_private"), server.url() + "/protocol/privacy");
    }

    @Test
    public void protocolLinksOnLoginAndRegisterOpenTheConfigsPages() {
        // "3" opens the name-and-password form, which carries the protocol text and the register
        // button.
        server.settings().put("loginEntryType", "3");
        LoginActivity login = loginScreen(false);
        assertProtocolLinks(view(login, "ug_protocol_txt"));

        click(login, "ug_user_register");
        // Register replaces the login form with UserRegisterFragment, whose own ug_protocol_txt
        // must open the same two pages.
        assertTrue(login.getSupportFragmentManager().getFragments().get(0) instanceof UserRegisterFragment);
        assertProtocolLinks(view(login, "ug_protocol_txt"));
    }

    @Test
    public void protocolWebActivityOpensByItsActionWithUrlAndName() {
        // Resolving by the action alone checks that the manifest's intent filter leads to
        // ProtocolWebActivity; the url and name extras choose the page and its title.
        Intent intent = new Intent("com.game.sdk.protocol.WEB").putExtra("url", "https://example.com/p").putExtra("name", "协议");
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(ProtocolWebActivity.class.getName(), target.activityInfo.name);

        // The resolved component is set on the same intent before building the activity, so the
        // extras reach it unchanged.
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        ProtocolWebActivity page = Robolectric.buildActivity(ProtocolWebActivity.class, intent).setup().get();
        assertEquals("协议", ((TextView) view(page, "ug_protocol_title")).getText().toString());
        assertEquals("https://example.com/p", shadowOf((WebView) view(page, "ug_webview")).getLastLoadedUrl());
        click(page, "ug_btn_close");
        // The close control finishes the activity.
        assertTrue(page.isFinishing());
    }

    @Test
    public void privacyConsentLinksOpenTheirPagesAndAgreeStartsTheSdk() {
        // The game is only set up, with no consent given, so the latest dialog is the consent
        // dialog.
        game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView desc = consent.findViewById(id(game, "xg_protocol_desc"));
        // Offsets 25 and 34 land in the two links inside xg_protocol_desc; these pages use the
        // example's fixed URLs rather than the server's.
        clickLink(desc, 25);
        assertPage("xg_protocol_detail_title", null, "xg_protocol_detail_back", str("xg_protocol_user_simple"),
                "https://example.com/user.html");
        // The shared page view is built on the application, so it keeps no closed screen alive.
        assertSame(RuntimeEnvironment.getApplication(), WebViewHelper.getInstance().getWebView(game).getContext());
        clickLink(desc, 34);
        assertPage("xg_protocol_detail_title", null, "xg_protocol_detail_back", str("xg_protocol_private_simple"),
                "https://example.com/privacy.html");
        // Viewing the pages must not init the SDK: the game has recorded no events until agree is
        // pressed.
        assertTrue(game.events.isEmpty());

        click(consent.findViewById(id(game, "xg_protocol_ok")));
        assertFalse(consent.isShowing());
        // Agreeing closes the dialog and inits the SDK, which the game sees as onInitSuccess.
        awaitEvent(game, "onInitSuccess");
    }
}
