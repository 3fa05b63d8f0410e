/*
 * Runs the xsdk module once under Robolectric, driven by command-line arguments. main hands the
 * arguments to ExampleRunner, which runs Host's single test. The test reads the config file named
 * first and attaches the module singleton to a Robolectric activity. It then initializes the
 * module with an empty map and a printing listener. Finally it calls one function per following
 * name and JSON pair, printing each returned value, then the module's name and version.
 */
package com.elvano.example;

import android.app.Activity;
import android.app.Application;

import com.elvano.bcore.module.xsdk.XSDKModule;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The BCore host's part for the xsdk module: attachBaseContext with the config file named first,
 * init with a listener that prints every result, then one callFunction for each following pair
 * of arguments {@code functionName '{json map}'} ("null" for no map).
 */
public class BCoreHostExample {

    public static void main(String[] args) {
        ExampleRunner.run(Host.class, args);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {

        @Test
        public void run() throws Exception {
            String[] args = ExampleRunner.args();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // args[0] must name a readable file; with no arguments this index throws and the test
            // fails.
            String config = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);

            XSDKModule module = XSDKModule.getInstance();
            module.attachBaseContext((Application) RuntimeEnvironment.getApplication(), activity, config);
            module.init(activity, new HashMap<String, String>(),
                    (name, function, result) -> System.out.println("onModule(" + name + ", " + function + ") " + result));

            // Arguments after the config go in pairs, and a trailing name without a map is
            // dropped. For args [cfg, login, "{}", pay]: i=1 passes 2<4 and calls login; i=3 fails
            // 4<4, so pay is never called.
            for (int i = 1; i + 1 < args.length; i += 2) {
                Object code = module.callFunction(args[i], toMap(args[i + 1]));
                System.out.println("callFunction(" + args[i] + ") returned " + code);
            }
            System.out.println("getModuleName: " + module.getModuleName());
            System.out.println("getModuleVersion: " + module.getModuleVersion());
        }

        private static Map<String, Object> toMap(String json) throws Exception {
            // The literal "null" yields a null map rather than an empty one. Any other text must
            // parse as a JSON object, or JSONObject throws and the test fails.
            if ("null".equals(json)) {
                return null;
            }
            JSONObject object = new JSONObject(json);
            Map<String, Object> map = new HashMap<String, Object>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // JSONObject.NULL becomes a Java null. Nested objects and arrays stay as
                // JSONObject and JSONArray.
                map.put(key, object.isNull(key) ? null : object.get(key));
            }
            return map;
        }
    }
}
