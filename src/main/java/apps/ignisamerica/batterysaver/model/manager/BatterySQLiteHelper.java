package apps.ignisamerica.batterysaver.model.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;

import apps.ignisamerica.batterysaver.model.constants.DefBattery;
import apps.ignisamerica.batterysaver.model.database.ScheduleBatteryDao;
import apps.ignisamerica.batterysaver.model.database.ScheduleTimeDao;
import apps.ignisamerica.batterysaver.model.database.WhiteListDao;
import apps.ignisamerica.batterysaver.model.entity.ScheduleBatteryEntity;
import apps.ignisamerica.batterysaver.model.entity.ScheduleTimeEntity;
import apps.ignisamerica.batterysaver.model.entity.WhiteListEntity;
import apps.ignisamerica.batterysaver.model.utils.ScheduleUtil;

import java.util.ArrayList;
import java.util.List;

/** DBヘルパークラス */
public class BatterySQLiteHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "battery.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, so each new
	 * version needs its own branch there.
	 */
	private static final int DB_VERSION = 3;

	private final Context context;

	public BatterySQLiteHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only on a fresh install; tables added later also need a create step in onUpgrade,
		// or upgraded users never get them.
		createBatteryLogTable(db);
		createModeTable(db);
		createWhiteListTable(db);
		createScheduleTimeTable(db);
		createScheduleBatteryTable(db);

		// Seed rows go in after every table exists, since the DAOs insert into tables created just
		// above.
		addWhiteList(db, DefBattery.DEFAULT_WHITE_LIST);
		addSchedule(db, ScheduleUtil.createDefaultTimeSchedule(this.context));
		addSchedule(db, ScheduleUtil.createDefaultBatterySchedule(this.context));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A user coming from version 1 gets the default white list, whether the target is 2 or 3.
		if (oldVersion < 2) {
			if (2 <= newVersion) {
				addWhiteList(db, DefBattery.DEFAULT_WHITE_LIST);
			}
		}
		// Both schedule tables are created here only when upgrading to exactly 3, matching what
		// onCreate builds at that version.
		if (oldVersion < 3) {
			if (3 == newVersion) {
				createScheduleTimeTable(db);
				createScheduleBatteryTable(db);

				addSchedule(db, ScheduleUtil.createDefaultTimeSchedule(this.context));
				addSchedule(db, ScheduleUtil.createDefaultBatterySchedule(this.context));
			}
		}
	}

	private void createBatteryLogTable(SQLiteDatabase db) {
		String sql = "";//NON-NLS
		sql += "CREATE TABLE battery_log (";
		sql += "time INTEGER, ";
		sql += "health INTEGER, ";
		sql += "plugged INTEGER, ";
		sql += "status INTEGER, ";
		sql += "present INTEGER, ";
		sql += "scale INTEGER, ";
		sql += "level INTEGER, ";
		sql += "voltage INTEGER, ";
		sql += "temperature INTEGER, ";
		// time is the key, so two log rows with the same timestamp cannot both be stored.
		sql += "PRIMARY KEY(time)";
		sql += ");";

		db.execSQL(sql);
	}
	private void createModeTable(SQLiteDatabase db) {
		String sql = "";//NON-NLS
		sql += "CREATE TABLE mode (";
		sql += "id INTEGER, ";
		sql += "name TEXT, ";
		sql += "description TEXT, ";
		sql += "screen_brightness INTEGER, ";
		sql += "screen_lock INTEGER, ";
		sql += "sound INTEGER, ";
		sql += "wifi INTEGER, ";
		sql += "bluetooth INTEGER, ";
		sql += "auto_sync INTEGER, ";
		sql += "haptic_feedback INTEGER, ";
		sql += "PRIMARY KEY(id)";
		sql += ");";

		db.execSQL(sql);
	}
	private void createWhiteListTable(SQLiteDatabase db) {
		String sql = "";//NON-NLS
		sql += "CREATE TABLE white_list (";
		sql += "package_name TEXT, ";
		// The package name is the key, so adding a package already on the list fails for that row.
		sql += "PRIMARY KEY(package_name)";
		sql += ");";

		db.execSQL(sql);
	}
	private void createScheduleTimeTable(SQLiteDatabase db) {
		String sql = "";//NON-NLS
		sql += "CREATE TABLE schedule_time (";
		sql += "id INTEGER, ";
		sql += "name TEXT, ";
		sql += "start_mode_id INTEGER, ";
		sql += "end_mode_id INTEGER, ";
		sql += "start_time INTEGER, ";
		sql += "end_time INTEGER, ";
		sql += "valid_days TEXT, ";
		sql += "is_enable INTEGER, ";
		sql += "PRIMARY KEY(id)";
		sql += ");";

		db.execSQL(sql);
	}
	private void createScheduleBatteryTable(SQLiteDatabase db) {
		String sql = "";//NON-NLS
		sql += "CREATE TABLE schedule_battery (";
		sql += "id INTEGER, ";
		sql += "name TEXT, ";
		sql += "start_mode_id INTEGER, ";
		sql += "end_mode_id INTEGER, ";
		sql += "battery INTEGER, ";
		sql += "is_enable INTEGER, ";
		sql += "PRIMARY KEY(id)";
		sql += ");";

		db.execSQL(sql);
	}

	/**
	 * Wraps each package name in an entity so the list overload can insert them in one
	 * transaction.
	 */
	private void addWhiteList(SQLiteDatabase db, String[] packageNameList) {
		List<WhiteListEntity> whiteList = new ArrayList<WhiteListEntity>();
		for (String packageName : packageNameList) {
			WhiteListEntity white = new WhiteListEntity();
			white.setPackageName(packageName);
			whiteList.add(white);
		}
		addWhiteList(db, whiteList);
	}

	private void addWhiteList(SQLiteDatabase db, List<WhiteListEntity> whiteList) {
		try {
			// Nested inside the helper's own create or upgrade transaction; only a locked database
			// is caught, and other exceptions propagate after endTransaction.
			db.beginTransactionNonExclusive();
			WhiteListDao whiteListDao = new WhiteListDao(db);
			for (WhiteListEntity white : whiteList) {
				whiteListDao.insert(white);
			}
			db.setTransactionSuccessful();
		} catch (SQLiteDatabaseLockedException e) {
			e.printStackTrace();
		} finally {
			// Always ends the transaction; without setTransactionSuccessful having run, the
			// inserts are rolled back.
			db.endTransaction();
		}
	}

	/**
	 * Inserts one time schedule in its own transaction; a lock error leaves it unsaved and is only
	 * printed.
	 */
	private void addSchedule(SQLiteDatabase db, ScheduleTimeEntity schedule) {
		try {
			db.beginTransactionNonExclusive();
			ScheduleTimeDao scheduleTimeDao = new ScheduleTimeDao(db);
			scheduleTimeDao.insert(schedule);
			db.setTransactionSuccessful();
		} catch (SQLiteDatabaseLockedException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Same as the time schedule overload, for a battery-level schedule.
	 */
	private void addSchedule(SQLiteDatabase db, ScheduleBatteryEntity schedule) {
		try {
			db.beginTransactionNonExclusive();
			ScheduleBatteryDao scheduleBatteryDao = new ScheduleBatteryDao(db);
			scheduleBatteryDao.insert(schedule);
			db.setTransactionSuccessful();
		} catch (SQLiteDatabaseLockedException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

}
