/*
 * Runs the example game's start from the beginning against the test server and checks what it
 * leaves behind: exactly one device-init request, a LoginActivity whose first fragment is the
 * phone login, a START_APP action logged through GDT, and no toast about an empty client id.
 */
package com.game.sdk.start;

import android.app.Activity;

import com.game.sdk.SdkTestCase;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.example.ExampleMain;
import com.game.sdk.ui.activities.LoginActivity;
import com.game.sdk.ui.activities.fragments.PhoneLoginFragment;
import com.qq.gdt.action.GDTAction;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends SdkTestCase {

    @Test
    public void theStartInitsWithThePermissionsAllowedAndOpensPhoneLogin() throws Exception {
        // GDTAction.sent is static and outlives earlier tests, so it is emptied first; otherwise
        // an older START_APP entry could make the anyMatch check below pass.
        GDTAction.sent.clear();
        Activity opened = ExampleMain.run();
        // Exactly one request, so a start that sends device init twice fails here as well as one
        // that never sends it.
        assertEquals(1, server.requests("/user/device/init").size());
        assertTrue(opened instanceof LoginActivity);
        assertTrue(((LoginActivity) opened).getSupportFragmentManager().getFragments().get(0) instanceof PhoneLoginFragment);
        // GDT's permission listener got the device's answer.
        assertTrue(GDTAction.sent.stream().anyMatch(e -> "logAction".equals(e[0]) && "START_APP".equals(e[1])));
        assertFalse(ShadowToast.showedToast(ResourceUtils.getString(opened, "R.string.ug_tap_client_id_empty")));
    }
}
