package apps.ignisamerica.batterysaver.model.utils;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import apps.ignisamerica.batterysaver.model.entity.ScheduleBatteryEntity;
import apps.ignisamerica.batterysaver.model.entity.ScheduleTimeEntity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** ScheduleUtil picks the schedule in force now. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScheduleUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static long h(double hours) {
        return (long) (hours * TimeUnit.HOURS.toMillis(1));
    }

    @Test
    public void timeScheduleByWindowAndDay() {
        ScheduleTimeEntity night = ScheduleUtil.createDefaultTimeSchedule(context);   // 23:00 -> 07:00
        night.setIsEnable(true);
        ScheduleTimeEntity day = ScheduleUtil.createCustomTimeSchedule(context);      // 07:00 -> 22:00
        day.setValidDays(new String[]{"sat", "sun"});
        List<ScheduleTimeEntity> list = Arrays.asList(night, day);

        assertSame(night, ScheduleUtil.getCurrentTimeSchedule(context, Calendar.MONDAY, h(23.5), list));
        assertSame(night, ScheduleUtil.getCurrentTimeSchedule(context, Calendar.TUESDAY, h(6), list));
        assertNull(ScheduleUtil.getCurrentTimeSchedule(context, Calendar.MONDAY, h(12), list));
        assertSame(day, ScheduleUtil.getCurrentTimeSchedule(context, Calendar.SUNDAY, h(12), list));
        night.setIsEnable(false);
        assertNull(ScheduleUtil.getCurrentTimeSchedule(context, Calendar.MONDAY, h(23.5), list));
    }

    @Test
    public void batteryScheduleLowestThresholdAtOrAboveLevel() {
        ScheduleBatteryEntity at30 = ScheduleUtil.createCustomBatterySchedule(context);
        at30.setIsEnable(true);
        ScheduleBatteryEntity at50 = ScheduleUtil.createCustomBatterySchedule(context);
        at50.setScheduleBattery(50);
        at50.setIsEnable(true);

        assertSame(at30, ScheduleUtil.getCurrentBatterySchedule(25, Arrays.asList(at50, at30)));
        assertSame(at50, ScheduleUtil.getCurrentBatterySchedule(40, Arrays.asList(at50, at30)));
        assertNull(ScheduleUtil.getCurrentBatterySchedule(60, Arrays.asList(at50, at30)));
        at30.setIsEnable(false);
        assertSame(at50, ScheduleUtil.getCurrentBatterySchedule(25, Arrays.asList(at50, at30)));
    }
}
