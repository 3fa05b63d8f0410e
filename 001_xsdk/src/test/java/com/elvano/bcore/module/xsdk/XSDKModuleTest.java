package com.elvano.bcore.module.xsdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.elvano.bcore.base.OnModuleListener;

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

@RunWith(RobolectricTestRunner.class)
public class XSDKModuleTest {

    private static final String CONFIG = "{\"sdk_list\":[{\"extr\":{\"appid\":\"app1\",\"appkey\":\"key1\"}}]}";

    private final List<String[]> results = new ArrayList<String[]>();
    private XSDKModule module;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = XSDKModule.getInstance();
        module.attachBaseContext((Application) RuntimeEnvironment.getApplication(), activity, CONFIG);
        module.init(activity, new HashMap<String, String>(), new OnModuleListener() {
            @Override
            public void onModule(String name, String function, String result) {
                results.add(new String[]{name, function, result});
            }
        });
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private JSONObject last(String function) throws Exception {
        String[] result = results.get(results.size() - 1);
        assertEquals("xsdk", result[0]);
        assertEquals(function, result[1]);
        return new JSONObject(result[2]);
    }

    @Test
    public void queryServersBringsTheServersOfTheGameAndOp() throws Exception {
        Object code = module.callFunction("queryServers", map("yz_game_id", "1001", "opid", "1",
                "opgameid", "11", "pageSize", "0", "pageNo", "0", "backColums", "[\"server_url\"]"));

        assertEquals(1, code);
        JSONObject json = last("queryServers");
        assertEquals(1, json.getInt("code"));
        JSONArray data = json.getJSONArray("data");
        assertEquals(2, data.length());
        assertEquals("S1", data.getJSONObject(0).getString("server_name"));
        assertEquals("http://s1.game.test/", data.getJSONObject(0).getString("server_url"));
        assertEquals("101", data.getJSONObject(0).getString("op_sid"));
    }
}
