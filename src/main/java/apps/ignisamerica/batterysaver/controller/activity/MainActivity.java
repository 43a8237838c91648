package apps.ignisamerica.batterysaver.controller.activity;

import android.content.Context;
import android.content.Intent;

import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;

/**
 * Not a screen of its own: it hands out the intent of the main screen of the user's navigation
 * A/B group, MainDrawerActivity for group B and MainTabActivity otherwise (group A or not drawn
 * yet). Both take the same extras, so every form here only picks the class.
 */
public class MainActivity {

    /**
     * The sections of the main screen, in the order of the tabs.
     */
    public enum Tab {
        OPTIMIZE, BATTERY, MODE, SCHEDULE, APP
    }

    private MainActivity() {
    }

    public static Intent newInstance(Context context) {
        return newInstance(context, null, null);
    }

    public static Intent newInstance(Context context, String from) {
        return newInstance(context, from, null);
    }

    public static Intent newInstance(Context context, Tab initialTab) {
        return newInstance(context, null, initialTab);
    }

    public static Intent newInstance(Context context, String from, Tab initialTab) {
        if (isDrawerNavigation(context)) {
            return MainDrawerActivity.newInstance(context, from, initialTab);
        }
        return MainTabActivity.newInstance(context, from, initialTab);
    }

    private static boolean isDrawerNavigation(Context context) {
        return BatteryPrefManager.getABTestNavigation(BatteryPrefManager.getSharedPreferences(context))
                == BatteryPrefManager.ABTestNavigation.B;
    }
}
