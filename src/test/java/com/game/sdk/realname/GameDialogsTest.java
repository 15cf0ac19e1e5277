/*
 * Checks the notices the game shows after init, after login and before pay, and the update dialog
 * that appears at init when the server offers a newer version. The notices are matched against the
 * posType of each /user/message request, and the dialogs are found through Robolectric's record of
 * shown dialogs. The update state of UpdateDialog, TapUpdateDialogManager and UpdateTracker is
 * static, so it is reset after each test.
 */
package com.game.sdk.realname;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.data.UOrder;
import com.game.sdk.ui.activities.LoginActivity;
import com.game.sdk.ui.activities.PayActivity;
import com.game.sdk.ui.activities.dialog.UpdateDialog;
import com.taptap.sdk.update.dialog.TapUpdateDialogManager;
import com.taptap.sdk.update.internal.UpdateTracker;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notices and the update dialog that the game shows around init, login and pay. */
public class GameDialogsTest extends GameCase {

    /**
     * UpdateDialog keeps a private static "showing" flag. It is set back by reflection, together
     * with the static TapTap update fields, so the next test's update dialog can show.
     */
    @After
    public void resetUpdateState() throws Exception {
        Field showing = UpdateDialog.class.getDeclaredField("showing");
        showing.setAccessible(true);
        showing.set(null, false);
        TapUpdateDialogManager.updateCallback = null;
        TapUpdateDialogManager.loadingShowing = false;
        UpdateTracker.sent.clear();
    }

    /**
     * The posType of each notice request, in the order the requests were made.
     */
    private List<String> noticePositions() {
        return server.requests("/user/message").stream().map(p -> p.get("posType")).collect(Collectors.toList());
    }

    /** Waits for a notice newer than the {@code shown} dialogs; checks its title and page. */
    private Dialog notice(int shown) {
        // The count must grow past the baseline and the latest dialog must have a notice title, so
        // an older notice or a different dialog is not taken.
        waitFor(() -> shown() > shown
                && ShadowDialog.getLatestDialog().findViewById(id(game, "ug_notice_title")) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("系统公告", ((TextView) d.findViewById(id(game, "ug_notice_title"))).getText());
        WebView page = d.findViewById(id(game, "ug_webview"));
        // The notice page gets its HTML through loadDataWithBaseURL, so the last data passed there
        // is what is checked.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<p>欢迎来到游戏！</p>"));
        return d;
    }

    private static void close(Dialog notice) {
        click(notice.findViewById(id(notice.getContext(), "ug_btn_close")));
        // Closing must dismiss the notice at once, with no wait needed.
        assertFalse(notice.isShowing());
    }

    @Test
    public void noticesShowAfterInitAfterLoginAndBeforePay() {
        // Real-name is off and versionCode 0 offers no update, so only notices appear. Positions
        // 1, 2 and 3 cover init, login and pay.
        server.settings().put("rnState", "0");
        server.settings().put("version.versionCode", "0");
        server.settings().put("notice.posTypes", "1,2,3");
        startPasswordGame();
        close(notice(0));
        // Only the init notice, position 1, has been requested by now.
        assertEquals(List.of("1"), noticePositions());

        int before = shown();
        LoginActivity login = passwordLogin();
        awaitEvent(game, "onLoginSuccess player1");
        assertTrue(login.isFinishing());
        close(notice(before));
        assertEquals(List.of("1", "2"), noticePositions());

        UOrder order = new UOrder();
        order.setPrice(600);
        order.setProductID("gem60");
        order.setProductName("60钻石");
        order.setServerID("s1");
        order.setRoleID("r1");
        before = shown();
        game.pay(order);
        Dialog payNotice = notice(before);
        assertEquals("3", noticePositions().get(2));
        // The pay screen must not start while the pay notice is open.
        assertNull(nextIntent(game));
        close(payNotice);
        // PayActivity is started only after the pay notice is closed.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(PayActivity.class.getName(), nextIntent(game).getComponent().getClassName());
    }

    /** The game started and inited: the update dialog is showing. */
    private Dialog updateDialog() {
        game = startGame();
        awaitEvent(game, "onInitSuccess");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(d.findViewById(id(game, "ug_update_ok")));
        return d;
    }

    @Test
    public void newerVersionOffersTheUpdateAndRefusesLoginUntilCancelled() {
        // A version code above the app's own brings up the update dialog, and the name "2.0" is
        // put into its content text.
        server.settings().put("version.versionCode", "2");
        server.settings().put("version.versionName", "2.0");
        Dialog update = updateDialog();
        assertEquals(String.format(string("ug_update_content"), "2.0"),
                ((TextView) update.findViewById(id(game, "ug_update_content"))).getText().toString());
        assertEquals("修复了一些已知问题", ((TextView) update.findViewById(id(game, "ug_update_desc"))).getText());
        // While the update is offered, login fails with -1 and no notice is requested.
        awaitEvent(game, "onLoginFailed -1");
        assertTrue(server.requests("/user/message").isEmpty());

        click(update.findViewById(id(game, "ug_update_ok")));
        Intent view = nextIntent(game);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.url() + "/download/game.apk", view.getDataString());
        // Starting the download leaves the dialog open.
        assertTrue(update.isShowing());

        // The local config "taptap" sends the same button to TapUpdateDialogManager instead of a
        // view intent. So no intent starts, a callback is registered and the tracker's first call
        // is trackUpdateGameFail.
        GlobalConfig.getInstance().getLocalConfigs().put("ug.version.update.type", "taptap");
        click(update.findViewById(id(game, "ug_update_ok")));
        assertNull(nextIntent(game));
        assertNotNull(TapUpdateDialogManager.updateCallback);
        assertEquals("trackUpdateGameFail", UpdateTracker.sent.get(0)[0]);

        View cancel = update.findViewById(id(game, "ug_update_cancel"));
        assertEquals(View.VISIBLE, cancel.getVisibility());
        click(cancel);
        // Only cancel dismisses the dialog, and after it login opens the login screen.
        assertFalse(update.isShowing());
        game.login();
        waitScreen(game, LoginActivity.class);
    }

    @Test
    public void forceUpdateHidesCancelAndAnEmptyUrlShowsItsTip() {
        server.settings().put("version.versionCode", "2");
        // A forced update uses the force content text and hides cancel, so the dialog cannot be
        // dismissed. The empty url takes the error path.
        server.settings().put("version.forceUpdate", "1");
        server.settings().put("version.url", "");
        Dialog update = updateDialog();
        assertEquals(String.format(string("ug_update_content_force"), "1.0"),
                ((TextView) update.findViewById(id(game, "ug_update_content"))).getText().toString());
        assertEquals(View.GONE, update.findViewById(id(game, "ug_update_cancel")).getVisibility());

        click(update.findViewById(id(game, "ug_update_ok")));
        // The empty url gives only a toast: nothing starts and the dialog stays up.
        assertEquals(string("ug_update_url_error"), ShadowToast.getTextOfLatestToast());
        assertNull(nextIntent(game));
        assertTrue(update.isShowing());
    }
}
