/*
 * Checks what the example game's role submit does. Each submit records analytics calls on the
 * static GravityEngine, GDT and BDConvert classes at once, and uploads the role to the server only
 * for a logged-in user with a valid role. The recorded calls are filtered by call name, with the
 * init and login events left out, and the uploads are read from the server's role list. The lists
 * are cleared before each test and again after login.
 */
package com.game.sdk.realname;

import com.bytedance.ads.convert.BDConvert;
import com.game.sdk.data.URoleData;
import com.game.sdk.ui.activities.LoginActivity;
import com.qq.gdt.action.GDTAction;

import cn.gravity.android.GravityEngineSDK;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

/** XPlatform.submit from the example game: analytics events, and the upload for a logged-in user. */
public class RoleDataTest extends GameCase {

    /**
     * Static lists keep calls across tests, so they are cleared before each test.
     */
    @Before
    public void clearAnalytics() {
        GravityEngineSDK.sent.clear();
        GDTAction.sent.clear();
        BDConvert.sent.clear();
    }

    private static URoleData role(int type, String serverID, String roleID, String level) {
        URoleData r = new URoleData();
        r.setType(type);
        r.setServerID(serverID);
        r.setServerName("一区");
        r.setRoleID(roleID);
        r.setRoleName("勇者");
        r.setRoleLevel(level);
        return r;
    }

    /** The names of the events the stand-in kept, as {name, event, ...} calls of {@code call}. */
    private static List<String> events(List<Object[]> sent, String call) {
        // Init and login events, which logging in itself records, are skipped so that only role
        // events count. The list is read under its own lock so calls added meanwhile do not break
        // the loop.
        List<String> names = new ArrayList<>();
        synchronized (sent) {
            for (Object[] s : sent) {
                if (s[0].equals(call) && !String.valueOf(s[1]).startsWith("ug_event_init")
                        && !String.valueOf(s[1]).startsWith("ug_event_login")) {
                    names.add(String.valueOf(s[1]));
                }
            }
        }
        return names;
    }

    private void loggedIn() {
        server.settings().put("rnState", "0");
        passwordLogin();
        awaitEvent(game, "onLoginSuccess player1");
        // Clears again so login's own analytics do not mix with the submits that follow.
        clearAnalytics();
    }

    @Test
    public void submitSendsAnalyticsAndUploadsForTheLoggedInUser() {
        loggedIn();
        // Types 1, 2 and 3 are create role, enter game and level up, and they map to $CreateRole,
        // $EnterGame and $UpdateLevel.
        game.submit(role(1, "s1", "r1", "1"));
        game.submit(role(2, "s1", "r1", "1"));
        game.submit(role(3, "s1", "r1", "2"));

        assertEquals(Arrays.asList("$CreateRole", "$EnterGame", "$UpdateLevel"), events(GravityEngineSDK.sent, "track"));
        assertEquals(Arrays.asList("ug_event_create_role", "ug_event_enter_game", "ug_event_level_up"),
                events(BDConvert.sent, "onEventV3"));
        // GDT gets the role id on create role and the level on level up. Enter game goes through
        // logAction.
        assertEquals(Arrays.asList("r1"), events(GDTAction.sent, "onCreateRole"));
        assertEquals(Arrays.asList("ug_event_enter_game"), events(GDTAction.sent, "logAction"));
        assertEquals(Arrays.asList("2"), events(GDTAction.sent, "onUpdateLevel"));

        // Uploads run off the calling thread, so the test waits until all three have reached the
        // server.
        waitFor(() -> server.roles().size() == 3);
        String uid = game.user.getUid();
        for (int i = 0; i < 3; i++) {
            Map<String, String> up = server.roles().get(i);
            assertEquals(uid, up.get("uid"));
            assertEquals("s1", up.get("serverID"));
            assertEquals("r1", up.get("roleID"));
            assertEquals("勇者", up.get("roleName"));
            assertEquals("一区", up.get("serverName"));
        }
        // The uploads run in parallel: in any order.
        Map<String, String> levels = new TreeMap<>();
        server.roles().forEach(up -> levels.put(up.get("type"), up.get("roleLevel")));
        // The TreeMap sorts by type, so the string is stable: type 3 carries level 2 and the
        // others level 1.
        assertEquals("{1=1, 2=1, 3=2}", levels.toString());
    }

    @Test
    public void roleDataIsNotUploadedBeforeLoginNorWhenInvalid() {
        LoginActivity login = passwordLogin();
        // Signed in, the real name not yet given: not logged in.
        waitFor(() -> login.findViewById(id(login, "ug_real_name")) != null);
        game.submit(role(1, "s1", "r1", "1"));
        // Analytics are sent even before login, but no upload is made.
        assertEquals(Arrays.asList("$CreateRole"), events(GravityEngineSDK.sent, "track"));

        verify(login, "110101900501001");
        awaitEvent(game, "onLoginSuccess player1");
        clearAnalytics();
        game.submit(role(2, "s1", "", "1"));
        game.submit(role(2, "", "r1", "1"));
        game.submit(role(0, "s1", "r1", "1"));
        // An empty role id, an empty server id and type 0 upload nothing. The two type-2 submits
        // still record $EnterGame, while type 0 records no event.
        assertEquals(Arrays.asList("$EnterGame", "$EnterGame"), events(GravityEngineSDK.sent, "track"));

        game.submit(role(3, "s1", "r1", "5"));
        waitFor(() -> server.roles().stream().anyMatch(up -> "3".equals(up.get("type"))));
        // Only the level-5 submit reached the upload path, so it is both the single request and
        // the first role.
        assertEquals(1, server.requests("/user/role/upload").size());
        assertEquals("5", server.roles().get(0).get("roleLevel"));
    }
}
