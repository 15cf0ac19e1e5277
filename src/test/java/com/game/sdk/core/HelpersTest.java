package com.game.sdk.core;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.game.sdk.SdkTestCase;
import com.game.sdk.common.utils.AgeUtils;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.common.utils.ValidateUtils;
import com.game.sdk.example.ExampleActivity;
import com.game.sdk.ui.activities.LoginActivity;
import com.game.sdk.ui.activities.fragments.PhoneLoginFragment;
import com.game.sdk.ui.activities.fragments.UserRegisterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: the helpers that the screens rest on. */
public class HelpersTest extends SdkTestCase {

    @Test
    public void resourceLookupsFindViewsByParentWindowAndActivityAndNullWhenAbsent() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        int layout = ResourceUtils.getResourceID(a, "R.layout.ug_layout_update_dialog");
        assertTrue(layout != 0);
        a.setContentView(layout);
        Button ok = a.findViewById(ResourceUtils.getResourceID(a, "R.id.ug_update_ok"));
        View root = ok.getRootView();

        assertSame(ok, ResourceUtils.getView(a, "R.id.ug_update_ok"));
        assertSame(ok, ResourceUtils.getViewByParent(root, "R.id.ug_update_ok"));
        assertSame(ok, ResourceUtils.getViewByWindow(a.getWindow(), "R.id.ug_update_ok"));
        // An id of another layout, an unknown name, a malformed name, no parent.
        assertNull(ResourceUtils.getView(a, "R.id.ug_login_ok"));
        assertNull(ResourceUtils.getViewByParent(root, "R.id.ug_no_such_view"));
        assertNull(ResourceUtils.getViewByWindow(a.getWindow(), "ug_update_ok"));
        assertNull(ResourceUtils.getViewByParent(null, "R.id.ug_update_ok"));
        assertEquals(0, ResourceUtils.getResourceID(a, "R.id."));
        assertEquals("注册成功", ResourceUtils.getString(a, "R.string.ug_register_suc"));
        assertEquals("", ResourceUtils.getString(a, "R.string.ug_no_such_string"));
    }

    @Test
    public void showTipShowsAStringResourceOrPlainTextAlsoFromOtherThreads() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceUtils.showTip(a, "R.string.ug_register_suc");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        ResourceUtils.showTip(a, "账号已存在");
        assertEquals("账号已存在", ShadowToast.getTextOfLatestToast());

        Thread worker = new Thread(() -> ResourceUtils.showTip(a, "网络错误"));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }

    private static String id18(LocalDate birth) {
        return "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "0011";
    }

    @Test
    public void ageCountsFullYearsFromTheIdNumbersBirthDate() {
        LocalDate today = LocalDate.now();
        // 16 years back keeps a 29 February birthday on a 29 February.
        assertEquals(16, AgeUtils.getAgeByIDNumber(id18(today.minusYears(16))));
        assertEquals(15, AgeUtils.getAgeByIDNumber(id18(today.plusDays(1).minusYears(16))));
        assertEquals(Period.between(LocalDate.of(1990, 3, 7), today).getYears(),
                AgeUtils.getAgeByIDNumber("110101900307001"));
        assertEquals(0, AgeUtils.getAgeByIDNumber(id18(today.plusDays(1))));
        assertEquals(0, AgeUtils.getAgeByIDNumber("11010119900307001"));
        assertEquals(0, AgeUtils.getAgeByIDNumber("1101011990AB07001X"));
        assertEquals(0, AgeUtils.getAgeByIDNumber(null));
    }

    @Test
    public void userNamesAreSixToTwentyLettersDigitsOrUnderscores() {
        assertTrue(ValidateUtils.isMatchedUserName("abc_12"));
        assertTrue(ValidateUtils.isMatchedUserName("A1234567890123456789"));
        assertFalse(ValidateUtils.isMatchedUserName("abc12"));
        assertFalse(ValidateUtils.isMatchedUserName("A12345678901234567890"));
        assertFalse(ValidateUtils.isMatchedUserName("abc-123"));
        assertFalse(ValidateUtils.isMatchedUserName("玩家玩家玩家"));
        assertFalse(ValidateUtils.isMatchedUserName(null));
    }

    private static Fragment shown(LoginActivity login) {
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<Fragment> added = login.getSupportFragmentManager().getFragments();
        assertEquals(1, added.size());
        return added.get(0);
    }

    @Test
    public void pushShowsTheNextScreenAndBackReturnsButKeepsTheFirst() {
        ExampleActivity game = startGame();
        awaitEvent(game, "onInitSuccess");
        LoginActivity login = nextScreen(game, LoginActivity.class);
        assertTrue(shown(login) instanceof PhoneLoginFragment);

        click(login, "ug_goto_register");
        assertTrue(shown(login) instanceof UserRegisterFragment);

        login.onBackPressed();
        assertTrue(shown(login) instanceof PhoneLoginFragment);
        login.onBackPressed();
        assertTrue(shown(login) instanceof PhoneLoginFragment);
        assertFalse(login.isFinishing());
    }
}
