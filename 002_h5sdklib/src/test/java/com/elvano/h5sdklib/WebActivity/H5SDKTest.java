package com.elvano.h5sdklib.WebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elvano.h5sdklib.utils.Config;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class H5SDKTest {

    private Activity activity;
    private Map<String, String> userInfo;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        userInfo = new HashMap<String, String>();
        userInfo.put("ticket", "t1");
        userInfo.put("roleName", "hero");
    }

    @After
    public void tearDown() {
        H5SDK.getInstance().closeView();
    }

    static DialogView findPage(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof DialogView) {
                return (DialogView) decor.getChildAt(i);
            }
        }
        return null;
    }

    static WebView findWebView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof WebView) {
                return (WebView) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                WebView found = findWebView((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void openPutsThePageOnTheDecorViewAndLoadsTheUrl() {
        H5SDK.getInstance().open(userInfo, "http://game.test/page", activity);

        DialogView page = findPage(activity);
        assertTrue(Config.isMainViewShowing);
        assertEquals("http://game.test/page", shadowOf(findWebView(page)).getLastLoadedUrl());
    }

    @Test
    public void openWithAnEmptyUrlShowsAToastInstead() {
        H5SDK.getInstance().open(userInfo, "", activity);

        assertNull(findPage(activity));
        assertEquals("\u94fe\u63a5\u4e0d\u80fd\u4e3a\u7a7a", ShadowToast.getTextOfLatestToast());
    }
}
