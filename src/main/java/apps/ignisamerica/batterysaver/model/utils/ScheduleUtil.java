/*
 * Creates preset schedule entities and picks which stored schedule applies right now. Time
 * schedules hold start and end as milliseconds from midnight plus a list of day keys read from
 * string resources. getCurrentTimeSchedule compares those against a caller-supplied day of week
 * and time of day. Battery schedules hold a percentage threshold, and getCurrentBatterySchedule
 * chooses the lowest threshold the current level has reached. The factory methods only build
 * objects; nothing here stores them.
 */
package apps.ignisamerica.batterysaver.model.utils;

import android.content.Context;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.model.entity.ScheduleBatteryEntity;
import apps.ignisamerica.batterysaver.model.entity.ScheduleTimeEntity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * @class ScheduleUtil
 *
 * @brief 스케줄 관련 유틸클래스
 */
public class ScheduleUtil {

    /**
     * create Default Time Schedule
     * @param context
     * @return
     */
    public static ScheduleTimeEntity createDefaultTimeSchedule(Context context) {
        // Default night window starts at 23:00 (82,800,000 ms) and ends at 07:00 (25,200,000 ms),
        // so start > end and the wrap-around branch of getCurrentTimeSchedule applies; it is
        // created disabled.
        ScheduleTimeEntity scheduleTimeEntity = new ScheduleTimeEntity();
        scheduleTimeEntity.setName(context.getString(R.string.default_time_schedule));
        // Starts the Deep Sleep mode and ends with the Balanced mode.
        scheduleTimeEntity.setStartModeId(ModeUtil.MODE_ID__DEEP_SLEEP);
        scheduleTimeEntity.setEndModeId(ModeUtil.MODE_ID__BALANCED);
        scheduleTimeEntity.setStartTime(TimeUnit.HOURS.toMillis(23));
        scheduleTimeEntity.setEndTime(TimeUnit.HOURS.toMillis(7));
        // Day keys come from the same resources that getCurrentTimeSchedule checks against, so a
        // time schedule only matches days whose strings are listed here.
        scheduleTimeEntity.setValidDays(new String[]{
                context.getString(R.string.key_mon),
                context.getString(R.string.key_tue),
                context.getString(R.string.key_wed),
                context.getString(R.string.key_thu),
                context.getString(R.string.key_fri),
                context.getString(R.string.key_sat),
                context.getString(R.string.key_sun),
        });
        scheduleTimeEntity.setIsEnable(false);
        return scheduleTimeEntity;
    }

    /**
     * create Default Battery Schedule
     * @param context
     * @return
     */
    public static ScheduleBatteryEntity createDefaultBatterySchedule(Context context) {
        ScheduleBatteryEntity scheduleBatteryEntity = new ScheduleBatteryEntity();
        scheduleBatteryEntity.setName(context.getString(R.string.default_battery_schedule));
        // Same mode ids as the time schedules.
        scheduleBatteryEntity.setStartModeId(ModeUtil.MODE_ID__DEEP_SLEEP);
        scheduleBatteryEntity.setEndModeId(ModeUtil.MODE_ID__BALANCED);
        // With threshold 30, once enabled, this schedule qualifies at 30% battery or lower.
        scheduleBatteryEntity.setScheduleBattery(30);
        scheduleBatteryEntity.setIsEnable(false);
        return scheduleBatteryEntity;
    }

    /**
     * create Custom Time Schedule
     * @param context
     * @return
     */
    public static ScheduleTimeEntity createCustomTimeSchedule(Context context) {
        // 07:00 to 22:00 is a same-day window (start <= end), and unlike the default it is created
        // enabled.
        ScheduleTimeEntity scheduleTimeEntity = new ScheduleTimeEntity();
        scheduleTimeEntity.setName(context.getString(R.string.custom_schedule));
        scheduleTimeEntity.setStartModeId(ModeUtil.MODE_ID__DEEP_SLEEP);
        scheduleTimeEntity.setEndModeId(ModeUtil.MODE_ID__BALANCED);
        scheduleTimeEntity.setStartTime(TimeUnit.HOURS.toMillis(7));
        scheduleTimeEntity.setEndTime(TimeUnit.HOURS.toMillis(22));
        scheduleTimeEntity.setValidDays(new String[]{
                context.getString(R.string.key_mon),
                context.getString(R.string.key_tue),
                context.getString(R.string.key_wed),
                context.getString(R.string.key_thu),
                context.getString(R.string.key_fri),
                context.getString(R.string.key_sat),
                context.getString(R.string.key_sun),
        });
        scheduleTimeEntity.setIsEnable(true);
        return scheduleTimeEntity;
    }

    /**
     * create Custom Battery Schedule
     * @param context
     * @return
     */
    public static ScheduleBatteryEntity createCustomBatterySchedule(Context context) {
        // Same values as the default battery schedule apart from its name.
        ScheduleBatteryEntity scheduleBatteryEntity = new ScheduleBatteryEntity();
        scheduleBatteryEntity.setName(context.getString(R.string.custom_schedule));
        scheduleBatteryEntity.setStartModeId(ModeUtil.MODE_ID__DEEP_SLEEP);
        scheduleBatteryEntity.setEndModeId(ModeUtil.MODE_ID__BALANCED);
        scheduleBatteryEntity.setScheduleBattery(30);
        scheduleBatteryEntity.setIsEnable(false);
        return scheduleBatteryEntity;
    }

    /**
     * Returns the first enabled schedule in list order whose window and day both match, or null.
     * Both window ends are inclusive. For 23:00 to 07:00 at 02:00, start > end and 02:00 <= 07:00,
     * so it matches; at 12:00 neither side holds. Only the current day is checked, so at 02:00 on
     * Tuesday a window that began on Monday matches only if Tuesday is among its valid days.
     */
    public static ScheduleTimeEntity getCurrentTimeSchedule(Context context, int currentDayOfWeek, long currentTimestampOfDay, List<ScheduleTimeEntity> scheduleList) {
        ScheduleTimeEntity findSchedule = null;
        for (ScheduleTimeEntity schedule : scheduleList) {
            if (schedule.isEnable()
                    && (
                    (schedule.getStartTime() <= schedule.getEndTime() && schedule.getStartTime() <= currentTimestampOfDay && currentTimestampOfDay <= schedule.getEndTime())
                            || (schedule.getStartTime() > schedule.getEndTime() && (schedule.getStartTime() <= currentTimestampOfDay || currentTimestampOfDay <= schedule.getEndTime()))
            )
                    && (
                    (currentDayOfWeek == Calendar.SUNDAY && Arrays.asList(schedule.getValidDays()).contains(context.getString(R.string.key_sun)))
                            || (currentDayOfWeek == Calendar.MONDAY && Arrays.asList(schedule.getValidDays()).contains(context.getString(R.string.key_mon)))
                            || (currentDayOfWeek == Calendar.TUESDAY && Arrays.asList(schedule.getValidDays()).contains(context.getString(R.string.key_tue)))
                            || (currentDayOfWeek == Calendar.WEDNESDAY && Arrays.asList(schedule.getValidDays()).contains(context.getString(R.string.key_wed)))
                            || (currentDayOfWeek == Calendar.THURSDAY && Arrays.asList(schedule.getValidDays()).contains(context.getString(R.string.key_thu)))
                            || (currentDayOfWeek == Calendar.FRIDAY && Arrays.asList(schedule.getValidDays()).contains(context.getString(R.string.key_fri)))
                            || (currentDayOfWeek == Calendar.SATURDAY && Arrays.asList(schedule.getValidDays()).contains(context.getString(R.string.key_sat)))
            )
                    ) {
                findSchedule = schedule;
                break;
            }
        }
        return findSchedule;
    }

    /**
     * Among enabled schedules whose threshold is at or above currentPercent, keeps the lowest
     * threshold: with thresholds 30 and 50, at 25% both qualify and 30 wins, while at 40% only 50
     * does. The strict < keeps the earlier schedule on equal thresholds; the result is null when
     * none qualifies.
     */
    public static ScheduleBatteryEntity getCurrentBatterySchedule(int currentPercent, List<ScheduleBatteryEntity> scheduleList) {
        ScheduleBatteryEntity findSchedule = null;
        for (ScheduleBatteryEntity schedule : scheduleList) {
            if (schedule.isEnable()
                    && currentPercent <= schedule.getScheduleBattery()
                    && (findSchedule == null || schedule.getScheduleBattery() < findSchedule.getScheduleBattery())
                    ) {
                findSchedule = schedule;
            }
        }
        return findSchedule;
    }

}
