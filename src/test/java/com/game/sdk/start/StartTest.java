package com.game.sdk.start;

import androidx.fragment.app.Fragment;

import com.game.sdk.SdkTestCase;
import com.game.sdk.example.ExampleActivity;
import com.game.sdk.ui.activities.LoginActivity;
import com.game.sdk.ui.activities.fragments.PhoneLoginFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends SdkTestCase {

    @Test
    public void initFromTheExamplePostsTheDeviceAndOpensPhoneLogin() {
        ExampleActivity game = startGame();
        awaitEvent(game, "onInitSuccess");
        assertEquals(1, server.requests("/user/device/init").size());
        LoginActivity login = nextScreen(game, LoginActivity.class);
        Fragment shown = login.getSupportFragmentManager().getFragments().get(0);
        assertTrue(shown instanceof PhoneLoginFragment);
    }
}
