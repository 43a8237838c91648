/*
 * Records one battery snapshot per run in the database and trims old rows. onHandleIntent reads
 * the sticky battery intent, copies its extras into an entity and saves it. Whatever happens, the
 * finally block sets the alarm again through BatteryLogAlermUtils, so the next run is scheduled
 * even after a failure. saveBatteryLog rounds the time down to the hour, then inserts the row and
 * deletes older rows in one transaction.
 */
package apps.ignisamerica.batterysaver.controller.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.BatteryManager;

import apps.ignisamerica.batterysaver.model.database.BatteryLogDao;
import apps.ignisamerica.batterysaver.model.entity.BatteryLogEntity;
import apps.ignisamerica.batterysaver.model.manager.BatterySQLiteHelper;
import apps.ignisamerica.batterysaver.model.utils.BatteryLogAlermUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BatteryLogService extends IntentService {

    public static Intent newInstance(Context context) {
        return new Intent(context, BatteryLogService.class);
    }

    public BatteryLogService() {
        super(BatteryLogService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // With a null receiver nothing is registered; the call just returns the last sticky
            // battery broadcast, or null if there is none, and then createBatteryLog throws and
            // the catch below handles it.
            Intent batteryStatus = registerReceiver(null, ifilter);

            BatteryLogEntity batteryLog = createBatteryLog(batteryStatus);
            saveBatteryLog(batteryLog);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BatteryLogAlermUtils.setAlerm(this);
        }
    }

    private BatteryLogEntity createBatteryLog(Intent intent) {
        BatteryLogEntity batteryLog = new BatteryLogEntity();
        // Missing extras fall back to unknown health and status, 0 for the numbers and false for
        // present.
        batteryLog.setHealth(intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN));
        batteryLog.setPlugged(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
        batteryLog.setStatus(intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN));
        batteryLog.setPresent(intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false));
        batteryLog.setScale(intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0));
        batteryLog.setLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
        batteryLog.setVoltage(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
        batteryLog.setTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
        return batteryLog;
    }

    private void saveBatteryLog(BatteryLogEntity batteryLog) throws ParseException, SQLiteException {
        Calendar calendar = Calendar.getInstance();
        // Formatting to "yyyy/MM/dd HH" and parsing back drops the minutes, seconds and millis,
        // e.g. 14:37:12 becomes 14:00:00.000, so every log in the same hour gets the same time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH", Locale.getDefault());
        String dateStr = format.format(calendar.getTime());

        calendar.setTime(format.parse(dateStr));
        batteryLog.setTime(calendar.getTime().getTime());

        // parse stops after the day part and ignores the trailing hour, giving that day's 00:00;
        // going back six days gives the cutoff passed to deleteBeforeTime, e.g. day 10 becomes
        // midnight of day 4.
        format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        calendar = Calendar.getInstance();
        calendar.setTime(format.parse(dateStr));
        calendar.add(Calendar.DAY_OF_MONTH, -6);

        BatterySQLiteHelper helper = new BatterySQLiteHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        BatteryLogDao batteryLogDao = new BatteryLogDao(db);

        // The insert and the trim commit together; in non-exclusive mode other connections can
        // still read during the transaction.
        db.beginTransactionNonExclusive();
        try {
            batteryLogDao.insert(batteryLog);
            batteryLogDao.deleteBeforeTime(calendar.getTime().getTime());
            db.setTransactionSuccessful();
        } finally {
            // endTransaction rolls back unless setTransactionSuccessful was reached; the database
            // is closed on both paths.
            db.endTransaction();
            db.close();
        }
    }
}
