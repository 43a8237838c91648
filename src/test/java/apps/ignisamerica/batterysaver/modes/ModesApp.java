package apps.ignisamerica.batterysaver.modes;

import android.app.AlarmManager;
import android.content.Context;

import org.robolectric.shadows.ShadowAlarmManager;

import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.model.api.ControlApi;

import static org.robolectric.Shadows.shadowOf;

/** The app's own application, with the launch API pointed at a closed loopback port before it starts. */
public class ModesApp extends BatteryApplication {
    @Override
    public void onCreate() {
        ControlApi.URL_A = ControlApi.URL_B = "http://127.0.0.1:9/";
        super.onCreate();
    }

    /** The armed alarm that starts the given service, or null. */
    static ShadowAlarmManager.ScheduledAlarm alarmOf(Context context, Class<?> service) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (service.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }
}
