/*
 * Tests the floating icon that appears after login: a tap opens the user-center drawer, and a drag
 * moves the icon's window without opening it. The lifecycle, the game's show and hide calls,
 * logout, a server setting and exit each decide whether the icon is attached. Touches are
 * MotionEvents dispatched straight to the icon view, and the main looper is idled after each one.
 * CenterCase.floatIcon serves as the visibility check throughout.
 */
package com.game.sdk.center;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.ui.activities.dialog.UserCenterDrawerDialog;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FloatViewTest extends CenterCase {

    private static void touch(View icon, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0; the event goes directly to
        // the view, not through input dispatch.
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View icon) {
        // A down and an up at the same point with no move in between, which the icon takes as a
        // tap.
        touch(icon, MotionEvent.ACTION_DOWN, 5, 300);
        touch(icon, MotionEvent.ACTION_UP, 5, 300);
    }

    @Test
    public void iconShownAfterLoginOpensOneUserCenterPerTap() {
        logIn(false, false);
        View icon = floatIcon();
        assertNotNull(icon);
        tap(icon);
        UserCenterDrawerDialog drawer = drawer();
        assertNotNull(drawer);
        // A second tap while the drawer is open must not stack another drawer: drawer() still
        // returns the same instance.
        tap(icon);
        assertSame(drawer, drawer());

        // Once the drawer is closed, the next tap builds a new drawer rather than reshowing the
        // old one.
        drawer.close();
        tap(icon);
        assertNotNull(drawer());
        assertNotSame(drawer, drawer());
    }

    @Test
    public void dragLeavesTheIconWindowUnderTheFingerWithoutOpeningTheUserCenter() {
        logIn(false, false);
        View icon = floatIcon();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) icon.getRootView().getLayoutParams();
        // The icon window's starting position, read from its root view's layout params.
        int x = lp.x, y = lp.y;
        // The finger goes from (5,300) through (45,330) to (65,360), a total move of 60 on each
        // axis.
        touch(icon, MotionEvent.ACTION_DOWN, 5, 300);
        touch(icon, MotionEvent.ACTION_MOVE, 45, 330);
        touch(icon, MotionEvent.ACTION_MOVE, 65, 360);
        touch(icon, MotionEvent.ACTION_UP, 65, 360);
        // These are the params the view root holds after the drag. The window must have moved by
        // the full 60 on both axes, and the release after a drag must not open the drawer.
        WindowManager.LayoutParams held = ReflectionHelpers.getField(icon.getViewRootImpl(), "mWindowAttributes");
        assertEquals(x + 60, held.x);
        assertEquals(y + 60, held.y);
        assertNull(drawer());
    }

    @Test
    public void iconHidesOnPauseAndLogoutAndFollowsTheGamesCalls() {
        logIn(false, false);
        controller.pause();
        assertNull(floatIcon());
        controller.resume();
        assertNotNull(floatIcon());

        game.hideFloatView();
        assertNull(floatIcon());
        game.showFloatView();
        assertNotNull(floatIcon());

        // After logout, showFloatView has no effect, so the icon needs a logged-in player.
        game.logout();
        assertNull(floatIcon());
        game.showFloatView();
        assertNull(floatIcon());
    }

    @Test
    public void serverSettingKeepsTheIconOff() {
        // When the server sends showFloatingView "0", even an explicit showFloatView call leaves
        // the icon off.
        server.settings().put("showFloatingView", "0");
        logIn(false, false);
        game.showFloatView();
        assertNull(floatIcon());
    }

    @Test
    public void exitStopsTheOnlineReportAndTheFloatView() {
        logIn(false, false);
        UUser user = LoginManager.getInstance().getCurrLoginUser();
        // The online session is recorded on the user some time after login, so the test waits for
        // it to get the sessionID the stop request must carry.
        waitFor(() -> user.getOnlineInfo() != null);
        String session = user.getOnlineInfo().getSessionID();
        assertNotNull(floatIcon());
        game.exit();
        assertTrue(game.isFinishing());
        // Takes the finishing activity through the rest of its lifecycle; afterwards the icon must
        // be gone and exactly one /user/online/stop request must have been sent.
        controller.pause().stop().destroy();
        assertNull(floatIcon());
        waitFor(() -> server.requests("/user/online/stop").size() == 1);
        assertEquals(session, server.lastParams("/user/online/stop").get("sessionID"));
    }
}
