/*
 * Drives XSDKModule through callFunction the way the host does and checks two outputs: the value
 * callFunction returns and the JSON delivered to a recording listener. Before every test, setUp
 * attaches a config with one sdk_list entry to a Robolectric Activity and then inits the module
 * with that listener. Helpers build parameter maps, and last() reads the newest report after
 * asserting it came from "xsdk" for the expected function. Tests that change module state
 * (listener, Activity, enabled flag) rely on setUp or a finally block to restore it for the tests
 * that follow.
 */
package com.elvano.bcore.module.xsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.elvano.bcore.base.OnModuleListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every call of the module through XSDKModule as the BCore host makes it, then the rules they
 * rest on. The stand-in GServerSDK keeps its roles for the whole run, so each test uses its own
 * user id.
 */
@RunWith(RobolectricTestRunner.class)
public class XSDKModuleTest {

    /**
     * A config without sdk_list makes the module answer null; see
     * configWithoutSdkListDisablesTheModule.
     */
    private static final String CONFIG = "{\"sdk_list\":[{\"extr\":{\"appid\":\"app1\",\"appkey\":\"key1\"}}]}";

    /**
     * Every listener callback in arrival order, stored as {module, function, result}. JUnit makes
     * a new test instance per test, so the list starts empty each time.
     */
    private final List<String[]> results = new ArrayList<String[]>();
    private final OnModuleListener listener = new OnModuleListener() {
        @Override
        public void onModule(String name, String function, String result) {
            results.add(new String[]{name, function, result});
        }
    };
    private XSDKModule module;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = XSDKModule.getInstance();
        // The config is attached first; init then supplies the Activity and the listener that the
        // reports go to.
        module.attachBaseContext((Application) RuntimeEnvironment.getApplication(), activity, CONFIG);
        module.init(activity, new HashMap<String, String>(), listener);
    }

    /**
     * Pairs arguments as key, value, key, value. An odd count throws
     * ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException. Null values
     * are kept, so map("extend", null) stores the key with null.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * putAll runs after the defaults, so extra pairs override them: role("u", "level", "9") gives
     * level 9 and leaves the rest unchanged.
     */
    private static Map<String, Object> role(String userId, Object... more) {
        Map<String, Object> role = map("yz_game_id", "1001", "opid", "1", "osdk_user_id", userId, "server_id", "2",
                "role_id", "r1", "role_name", "Hero", "level", "5", "vip_grade", "1", "roleCreateTime", "1700000000");
        role.putAll(map(more));
        return role;
    }

    /**
     * Only the newest report is checked, so the function must be called just before; with no
     * report at all, get(-1) throws IndexOutOfBoundsException.
     */
    private JSONObject last(String function) throws Exception {
        String[] result = results.get(results.size() - 1);
        assertEquals("xsdk", result[0]);
        assertEquals(function, result[1]);
        return new JSONObject(result[2]);
    }

    /**
     * Code 1 is asserted before the data is returned, so a failed query fails the test here
     * instead of looking like an empty list.
     */
    private JSONArray roles(String userId) throws Exception {
        module.callFunction("queryRoles", map("yz_game_id", "1001", "opid", "1", "osdk_user_id", userId));
        JSONObject json = last("queryRoles");
        assertEquals(1, json.getInt("code"));
        return json.getJSONArray("data");
    }

    private JSONArray servers(Object... params) throws Exception {
        module.callFunction("queryServers", map(params));
        JSONObject json = last("queryServers");
        assertEquals(1, json.getInt("code"));
        return json.getJSONArray("data");
    }

    // ---- the calls

    @Test
    public void queryServersBringsTheServersOfTheGameAndOp() throws Exception {
        // With pageSize and pageNo at 0 the test expects both servers of opgameid 11. server_url
        // is present because backColums asks for it, and op_sid is present although it was not
        // asked for.
        Object code = module.callFunction("queryServers", map("yz_game_id", "1001", "opid", "1",
                "opgameid", "11", "pageSize", "0", "pageNo", "0", "backColums", "[\"server_url\"]"));

        assertEquals(1, code);
        JSONArray data = last("queryServers").getJSONArray("data");
        assertEquals(2, data.length());
        assertEquals("S1", data.getJSONObject(0).getString("server_name"));
        assertEquals("http://s1.game.test/", data.getJSONObject(0).getString("server_url"));
        assertEquals("101", data.getJSONObject(0).getString("op_sid"));
    }

    @Test
    public void queryServersPagesTheList() throws Exception {
        // pageNo counts from 1: page 2 of size 2 holds only the third entry, S3, so an empty
        // opgameid lists three servers in total.
        JSONArray page = servers("yz_game_id", "1001", "opid", "1", "opgameid", "", "pageSize", "2", "pageNo", "2");

        assertEquals(1, page.length());
        assertEquals("S3", page.getJSONObject(0).getString("server_name"));
    }

    @Test
    public void setUpdateIntervalTakesSecondsAndIgnoresText() throws Exception {
        // updateInterval is private and is read by reflection. It stays 45 after "abc" and after a
        // null map, yet both of those calls still return 1.
        Field interval = com.elvano.gserver.GServerSDK.class.getDeclaredField("updateInterval");
        interval.setAccessible(true);
        assertEquals(1, module.callFunction("setUpdateInterval", map("seconds", "45")));
        assertEquals(45, interval.get(com.elvano.gserver.GServerSDK.getInstance()));
        assertEquals(1, module.callFunction("setUpdateInterval", map("seconds", "abc")));
        assertEquals(1, module.callFunction("setUpdateInterval", null));
        assertEquals(45, interval.get(com.elvano.gserver.GServerSDK.getInstance()));
    }

    @Test
    public void createdRoleIsListedWithItsServerInfo() throws Exception {
        assertEquals(1, module.callFunction("createRole", role("create")));

        JSONObject role = roles("create").getJSONObject(0);
        assertEquals("Hero", role.getString("role_name"));
        // roleCreateTime went in as text and is read back as a number with getLong.
        assertEquals(1700000000L, role.getLong("roleCreateTime"));
        assertEquals("S2", role.getJSONObject("serverInfo").getString("server_name"));
    }

    @Test
    public void enterGameMakesTheLastRole() throws Exception {
        module.callFunction("createRole", role("enter"));
        module.callFunction("createRole", role("enter", "role_id", "r2", "role_name", "Mage"));
        // a key without a value, such as an empty extend, is passed on
        assertEquals(1, module.callFunction("enterGame", role("enter", "role_id", "r2", "role_name", "Mage", "extend", null)));

        // The expected role is the one from the latest enterGame, r2, not the first one created,
        // r1.
        module.callFunction("queryLastRole", map("yz_game_id", "1001", "opid", "1", "osdk_user_id", "enter"));
        JSONObject json = last("queryLastRole");
        assertEquals(1, json.getInt("code"));
        assertEquals("r2", json.getJSONObject("data").getString("role_id"));
    }

    @Test
    public void queryLastRoleWithoutEnterGameReportsTheSdkFailure() throws Exception {
        module.callFunction("queryLastRole", map("yz_game_id", "1001", "opid", "1", "osdk_user_id", "nobody"));

        // A code below -1 tells this SDK failure apart from the module's own -1 for bad
        // parameters.
        assertTrue(last("queryLastRole").getInt("code") < -1);
    }

    @Test
    public void updateRoleChangesTheStoredRole() throws Exception {
        module.callFunction("createRole", role("update"));
        module.callFunction("updateRole", role("update", "level", "9", "vip_grade", "3", "role_name", "Hero2", "extend", "x"));

        JSONObject role = roles("update").getJSONObject(0);
        assertEquals(9, role.getInt("level"));
        assertEquals(3, role.getInt("vip_grade"));
        assertEquals("Hero2", role.getString("role_name"));
        assertEquals("x", role.getString("extend"));
    }

    @Test
    public void deleteRoleReportsOneThenTheSdkCode() throws Exception {
        module.callFunction("createRole", role("delete"));

        module.callFunction("deleteRole", role("delete"));
        assertEquals(1, last("deleteRole").getInt("code"));
        assertEquals(0, roles("delete").length());

        // The second delete finds no role and reports -3 instead of 1.
        module.callFunction("deleteRole", role("delete"));
        assertEquals(-3, last("deleteRole").getInt("code"));
    }

    @Test
    public void moduleNameAndVersion() {
        assertEquals("xsdk", module.getModuleName());
        assertEquals("1.1.3", module.getModuleVersion());
    }

    // ---- dispatch and config

    @Test
    public void callFunctionReturnsMinusOneForNoHandlerMethod() {
        // init also gives -1 because the shown init takes three parameters, not a single Map.
        assertEquals(-1, module.callFunction("", map()));
        assertEquals(-1, module.callFunction(null, map()));
        assertEquals(-1, module.callFunction("noSuchFunction", map()));
        assertEquals(-1, module.callFunction("init", map()));
    }

    @Test
    public void configWithoutSdkListDisablesTheModule() throws Exception {
        // Here callFunction returns null and nothing is reported. The finally block sets
        // isInitSuccess back to true so the following tests start with the module enabled.
        module.attachBaseContext((Application) RuntimeEnvironment.getApplication(), activity, "{\"other\":[]}");
        try {
            assertNull(module.callFunction("queryServers", map("yz_game_id", "1001")));
            assertTrue(results.isEmpty());
        } finally {
            Field enabled = XSDKModule.class.getDeclaredField("isInitSuccess");
            enabled.setAccessible(true);
            enabled.set(module, true);
        }
    }

    // ---- early reports of the queries

    @Test
    public void queriesReportMinusOneForMissingParameters() throws Exception {
        // Each case (a null map, no yz_game_id, no opid) still returns 1 from callFunction but
        // reports code -1. The assertion message names the function and params of the failing
        // case.
        String[] functions = {"queryServers", "queryRoles", "queryLastRole"};
        List<Map<String, Object>> bad = new ArrayList<Map<String, Object>>();
        bad.add(null);
        bad.add(map("opid", "1", "osdk_user_id", "u"));
        bad.add(map("yz_game_id", "1001", "osdk_user_id", "u"));
        for (String function : functions) {
            for (Map<String, Object> params : bad) {
                assertEquals(1, module.callFunction(function, params));
                assertEquals(function + " " + params, -1, last(function).getInt("code"));
            }
        }
        // Only these two queries need osdk_user_id; queryServers without opgameid reports nothing
        // at all.
        for (String function : new String[]{"queryRoles", "queryLastRole"}) {
            module.callFunction(function, map("yz_game_id", "1001", "opid", "1"));
            assertEquals(-1, last(function).getInt("code"));
        }
    }

    @Test
    public void queryServersWithoutOpgameidReportsNothing() {
        module.callFunction("queryServers", map("yz_game_id", "1001", "opid", "1"));

        assertTrue(results.isEmpty());
    }

    @Test
    public void noListenerReportsNothingAndNoActivityOnlyForQueryServers() throws Exception {
        // With a null listener nothing reaches results.
        module.init(activity, null, null);
        module.callFunction("queryServers", map("yz_game_id", "1001", "opid", "1", "opgameid", ""));
        assertTrue(results.isEmpty());

        // With a null Activity, only queryServers still reports (-1); the other three calls add
        // nothing, so the total stays 1.
        module.init(null, null, listener);
        module.callFunction("queryServers", map("yz_game_id", "1001", "opid", "1", "opgameid", ""));
        assertEquals(-1, last("queryServers").getInt("code"));
        module.callFunction("queryRoles", map("yz_game_id", "1001", "opid", "1", "osdk_user_id", "u"));
        module.callFunction("queryLastRole", map("yz_game_id", "1001", "opid", "1", "osdk_user_id", "u"));
        module.callFunction("deleteRole", role("u"));
        assertEquals(1, results.size());
    }

    // ---- columns and opgameid

    @Test
    public void backColumsDefaultToFourAndOpSidIsAlwaysAsked() throws Exception {
        // Empty backColums yields six keys. Asking for new_style yields new_style plus op_sid,
        // server_id and server_name, so those three come back whatever is asked.
        JSONObject byDefault = servers("yz_game_id", "1001", "opid", "2", "opgameid", "", "backColums", "[]").getJSONObject(0);
        assertEquals("[is_active, is_recommend, op_sid, server_id, server_name, server_url]", keys(byDefault));

        // "level,x" is not a JSON array and falls back to the default keys.
        JSONObject notJson = servers("yz_game_id", "1001", "opid", "2", "opgameid", "", "backColums", "level,x").getJSONObject(0);
        assertEquals(keys(byDefault), keys(notJson));

        JSONObject asked = servers("yz_game_id", "1001", "opid", "2", "opgameid", "", "backColums", "[\"new_style\"]").getJSONObject(0);
        assertEquals("[new_style, op_sid, server_id, server_name]", keys(asked));
    }

    /**
     * The keys are sorted so that comparisons do not depend on JSONObject's key order.
     */
    private static String keys(JSONObject object) {
        List<String> keys = new ArrayList<String>();
        for (java.util.Iterator<String> it = object.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        java.util.Collections.sort(keys);
        return keys.toString();
    }

    @Test
    public void opgameidZeroAsksForAllOfTheOp() throws Exception {
        // "0" returns all three servers of opid 1, the same as an empty opgameid, while "12"
        // narrows the result to one.
        assertEquals(3, servers("yz_game_id", "1001", "opid", "1", "opgameid", "0").length());
        assertEquals(1, servers("yz_game_id", "1001", "opid", "1", "opgameid", "12").length());
    }

    // ---- role fields

    @Test
    public void createRoleNeedsANumericCreateTime() throws Exception {
        // Both a non-numeric and a null roleCreateTime are refused, so no role is stored for the
        // user.
        module.callFunction("createRole", role("time", "roleCreateTime", "abc"));
        module.callFunction("createRole", role("time", "roleCreateTime", null));

        assertEquals(0, roles("time").length());
    }

    @Test
    public void vipGradeOrLevelThatDoNotParseRejectTheRole() throws Exception {
        module.callFunction("createRole", role("grade", "vip_grade", "gold"));
        module.callFunction("createRole", role("grade", "level", ""));
        assertEquals(0, roles("grade").length());

        // A level that does not parse makes deleteRole report -1, the module's parameter failure,
        // not an SDK code.
        module.callFunction("deleteRole", role("grade", "level", "high"));
        assertEquals(-1, last("deleteRole").getInt("code"));
    }

    @Test
    public void serverInfoThatDoesNotParseGivesAnEmptyObject() throws Exception {
        // server_id 999 matches no server: the role is still stored, but its serverInfo is an
        // empty object.
        module.callFunction("createRole", role("lost", "server_id", "999"));

        assertEquals(0, roles("lost").getJSONObject(0).getJSONObject("serverInfo").length());
        assertFalse(results.isEmpty());
    }
}
