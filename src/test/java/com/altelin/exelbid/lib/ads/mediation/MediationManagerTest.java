/*
 * Checks MediationManager's fallback for banners. parseMediation reads a list of network entries,
 * mediation() tries them, and the listener reports either the loaded ad object or one failure. The
 * run helper builds an activity, attaches a listener that writes into the shared result array, and
 * idles the main looper so the posted work completes. BannerAdView.failLoads is a static switch
 * that forces loads to fail, and tearDown resets it after each test.
 */
package com.altelin.exelbid.lib.ads.mediation;

import android.app.Application;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.altelin.exelbid.lib.ads.model.AdFormat;
import com.kakao.adfit.ads.ba.BannerAdView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediationManagerTest {
    /**
     * Slot 0 holds the fail marker and slot 1 holds the object passed to onLoad; both start null,
     * and JUnit creates a new instance for each test.
     */
    private final Object[] result = new Object[2];

    private MediationManager run(String json) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediationManager manager = new MediationManager(activity, AdFormat.BANNER);
        // parseMediation must accept the JSON; otherwise the test stops before any network is
        // tried.
        assertTrue(manager.parseMediation(new JSONObject(json)));
        manager.setOnMediationListener(new MediationListener() {
            @Override
            public void onFail() {
                result[0] = "fail";
            }

            @Override
            public void onLoad(Object object) {
                result[1] = object;
            }
        });
        manager.mediation();
        // Mediation work is posted to the main looper, so idling it here makes the callbacks run
        // before run returns.
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @After
    public void tearDown() {
        BannerAdView.failLoads = false;
    }

    @Test
    public void firstNetworkThatFillsIsShown() throws Exception {
        // The entries are out of index order and include a network id other than adfit. A
        // BannerAdView load with no fail call shows that a filling adfit entry is used.
        run("{\"mediations\":[{\"index\":2,\"id\":\"adfit\",\"unit_id\":\"u2\"},{\"index\":1,\"id\":\"other\",\"unit_id\":\"x\"},{\"index\":0,\"id\":\"adfit\",\"unit_id\":\"u1\"}]}");
        assertTrue(result[1] instanceof BannerAdView);
        assertTrue(result[0] == null);
    }

    @Test
    public void failsWhenNoneFills() throws Exception {
        // With every adfit load forced to fail, both entries fail, so onFail fires and onLoad
        // never does.
        BannerAdView.failLoads = true;
        run("{\"mediations\":[{\"index\":0,\"id\":\"adfit\",\"unit_id\":\"u1\"},{\"index\":1,\"id\":\"adfit\",\"unit_id\":\"u2\"}]}");
        assertTrue("fail".equals(result[0]));
        assertFalse(result[1] != null);
    }
}
