package apps.ignisamerica.batterysaver.widget;

import android.content.Intent;
import android.os.BatteryManager;

import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.model.api.ControlApi;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's application with its launch API pointed at a closed loopback port. LocalBroadcastManager's
 * singleton outlives a test's application: it is dropped at both ends of each test, so screens and
 * services left by other tests get no local broadcasts (language, mode applied) of this one, and
 * the other way round.
 */
public class TestApp extends BatteryApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ControlApi.URL_A = ControlApi.URL_B = "http://127.0.0.1:9/";
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Posts the sticky battery broadcast: level of 100, a BatteryManager status, a plug type (0 = none). */
    static void battery(int level, int status, int plugged, int tenthsCelsius) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsCelsius));
    }

    /** The next started service of the given class, skipping the others started before it. */
    static Intent started(Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull(service.getSimpleName() + " not started", intent);
        } while (!service.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }
}
