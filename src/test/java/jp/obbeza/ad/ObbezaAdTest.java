package jp.obbeza.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;


import stubs.server.StandInServer;

/** Ads.json fetched from the ad server and stored; ad keys picked by weight. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObbezaAdTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(StandInServer.DEFAULT_ROOT, 0).routeHttpHere();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void init(String appDir) {
        ObbezaAd.init(activity, new ObbezaAd.Settings.Builder()
                .setServerAuthority("ads.obbeza.example").setServerAppDirectory(appDir).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initFetchesAdsJsonAndRatesPickKeysByWeight() {
        assertEquals("dummy", new ObbezaWallAdRate().getAdKey(activity, "dummy"));
        init("batterysaver");
        assertEquals("/batterysaver/ads.json", server.getRequests().get(0).path);

        int main = 0;
        for (int i = 0; i < 400; i++) {
            assertEquals("end_main", new ObbezaEndAdRate().getAdKey(activity, "dummy"));
            assertEquals("interstitial_main", new ObbezaInterstitialAdRate().getAdKey(activity, "dummy"));
            if ("wall_main".equals(new ObbezaWallAdRate().getAdKey(activity, "dummy"))) {
                main++;
            }
        }
        // wall_main weighs 3, wall_sub 1: about 300 of 400.
        assertTrue(String.valueOf(main), main > 250 && main < 350);
    }

    @Test
    public void missingAdsJsonKeepsTheDefaultKey() {
        init("no_such_app/");
        assertEquals("/no_such_app/ads.json", server.getRequests().get(0).path);
        assertEquals("dummy", new ObbezaInterstitialAdRate().getAdKey(activity, "dummy"));
    }
}
