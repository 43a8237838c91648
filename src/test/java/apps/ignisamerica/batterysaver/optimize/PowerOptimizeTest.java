package apps.ignisamerica.batterysaver.optimize;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.TestHost;
import apps.ignisamerica.batterysaver.controller.activity.OptimizeCleanActivity;
import apps.ignisamerica.batterysaver.controller.activity.OptimizeFinishActivity;
import apps.ignisamerica.batterysaver.controller.service.AccessibilityGuideService;
import apps.ignisamerica.batterysaver.controller.service.PowerOptimizeService;
import apps.ignisamerica.batterysaver.model.entity.PackageInfoEntity;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;

import static android.os.Looper.getMainLooper;
import static apps.ignisamerica.batterysaver.TestHost.app;
import static apps.ignisamerica.batterysaver.TestHost.battery;
import static apps.ignisamerica.batterysaver.TestHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The power button of OptimizeCleanActivity, and PowerOptimizeService stopping the apps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.class, shadows = {TestHost.Processes.class, TestHost.Proc.class, PowerOptimizeTest.NodeSearch.class})
public class PowerOptimizeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = context.getContentResolver();

    /** The host's part of the accessibility framework: a window's nodes found by view id. */
    @Implements(AccessibilityNodeInfo.class)
    public static class NodeSearch extends ShadowAccessibilityNodeInfo {
        @RealObject
        private AccessibilityNodeInfo node;

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String id) {
            if (id.equals(node.getViewIdResourceName())) return Collections.singletonList(node);
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            for (int i = 0; i < node.getChildCount(); i++) found.addAll(node.getChild(i).findAccessibilityNodeInfosByViewId(id));
            return found;
        }
    }

    @Before
    public void setUp() {
        battery(50, 0, 300);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        app("com.example.alpha", 1001, 50);
        app("com.example.beta", 1002, 5000);
    }

    private OptimizeCleanActivity tapPower() {
        OptimizeCleanActivity activity = Robolectric.buildActivity(OptimizeCleanActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.button_power_optimize).performClick();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void withoutTheServiceTheDialogLeadsToAccessibilitySettingsWithTheGuide() {
        OptimizeCleanActivity activity = tapPower();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("accessibility_settings_dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        int windows = wm.getViews().size();
        ServiceController<AccessibilityGuideService> guide =
                Robolectric.buildService(AccessibilityGuideService.class, started(AccessibilityGuideService.class)).create();
        assertTrue(wm.getViews().get(windows).findViewById(R.id.text_tutorial_1) != null);
        guide.destroy();
    }

    /** The settings window of the app being stopped: its force stop button, then the confirmation's OK. */
    private static AccessibilityNodeInfo window(PowerOptimizeService service, String buttonId) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setViewIdResourceName(buttonId);
        button.setClickable(true);
        button.setEnabled(true);
        shadowOf(root).addChild(button);
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");
        service.onAccessibilityEvent(event);
        return button;
    }

    @Test
    public void withTheServiceItForceStopsEachAppThenOpensFinish() {
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "apps.ignisamerica.batterysaver/" + PowerOptimizeService.class.getName());
        OptimizeCleanActivity activity = tapPower();
        Intent start = started(PowerOptimizeService.class);
        assertTrue(activity.isFinishing());

        PowerOptimizeService service = Robolectric.buildService(PowerOptimizeService.class, start).create().startCommand(0, 1).get();
        for (String app : new String[]{"com.example.beta", "com.example.alpha"}) {
            Intent details = shadowOf(service).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + app, details.getAction() + " " + details.getData());
            AccessibilityNodeInfo forceStop = window(service, "com.android.settings:id/force_stop_button");
            AccessibilityNodeInfo ok = window(service, "android:id/button1");
            assertEquals("[16][16]", shadowOf(forceStop).getPerformedActions() + "" + shadowOf(ok).getPerformedActions());
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Intent finish = shadowOf(service).getNextStartedActivity();
        assertEquals(OptimizeFinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals(15, finish.getIntExtra("key_extended_time", 0));
        assertFalse(finish.getBooleanExtra("key_is_interruption", true));
    }

    @Test
    public void leavingTheSettingsGivesUpTheRun() {
        ArrayList<PackageInfoEntity> apps = new ArrayList<>();
        for (String name : new String[]{"com.example.alpha", "com.example.beta"}) {
            PackageInfoEntity app = new PackageInfoEntity();
            app.setPackageName(name);
            apps.add(app);
        }
        PowerOptimizeService service = Robolectric.buildService(PowerOptimizeService.class,
                PowerOptimizeService.newInstance(context, apps, 9)).create().startCommand(0, 1).get();
        shadowOf(service).getNextStartedActivity();
        window(service, "com.android.settings:id/force_stop_button");
        AccessibilityEvent home = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        home.setPackageName("com.android.launcher3");
        service.onAccessibilityEvent(home);
        Intent finish = shadowOf(service).getNextStartedActivity();
        assertEquals(OptimizeFinishActivity.class.getName(), finish.getComponent().getClassName());
        assertTrue(finish.getBooleanExtra("key_is_interruption", false));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(service).getNextStartedActivity());
        // An interrupted run is not recorded, so the next optimize lists the apps again.
        Robolectric.buildActivity(OptimizeFinishActivity.class, finish).setup();
        assertEquals(0, BatteryPrefManager.getOptimizeTime(BatteryPrefManager.getSharedPreferences(context)));
    }
}
