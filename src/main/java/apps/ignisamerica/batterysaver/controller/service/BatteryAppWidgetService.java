/*
 * Keeps two receivers registered while the service runs and turns each battery change or applied
 * mode into one broadcast with the update action. The battery receiver is registered with the
 * system, while the mode receiver goes through LocalBroadcastManager, which delivers only within
 * this process. onDestroy unregisters both, matching what onCreate registered.
 */
package apps.ignisamerica.batterysaver.controller.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import apps.ignisamerica.batterysaver.controller.fragment.ModeFragment;

public class BatteryAppWidgetService extends Service {

    public static Intent newInstance(Context context) {
        return new Intent(context, BatteryAppWidgetService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(receiver, batteryFilter);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(modeApplyReceiver, new IntentFilter(ModeFragment.BROADCAST_APPLY_MODE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // STICKY asks the system to recreate the service after it is killed, which runs onCreate
        // again and re-registers both receivers.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(receiver);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(modeApplyReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sent through the context's global sendBroadcast, not the local manager, so any
            // receiver registered for this action string can get it.
            context.sendBroadcast(new Intent(
                    "apps.ignisamerica.batterysaver.intent.action.update"));
        }
    };

    private BroadcastReceiver modeApplyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Gives the same output as a battery change, so applying a mode refreshes listeners
            // without waiting for the next battery event.
            context.sendBroadcast(new Intent(
                    "apps.ignisamerica.batterysaver.intent.action.update"));
        }
    };

}
