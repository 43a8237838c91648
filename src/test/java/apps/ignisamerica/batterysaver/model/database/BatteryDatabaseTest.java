package apps.ignisamerica.batterysaver.model.database;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import apps.ignisamerica.batterysaver.model.constants.DefBattery;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity;
import apps.ignisamerica.batterysaver.model.entity.ScheduleBatteryEntity;
import apps.ignisamerica.batterysaver.model.entity.ScheduleTimeEntity;
import apps.ignisamerica.batterysaver.model.entity.WhiteListEntity;
import apps.ignisamerica.batterysaver.model.manager.BatterySQLiteHelper;
import apps.ignisamerica.batterysaver.model.utils.ModeUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** BatterySQLiteHelper's seed rows and the DAOs' rules, on the real database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatteryDatabaseTest {
    private BatterySQLiteHelper helper;
    private SQLiteDatabase db;

    @Before
    public void open() {
        helper = new BatterySQLiteHelper(RuntimeEnvironment.getApplication());
        db = helper.getWritableDatabase();
    }

    @After
    public void close() {
        helper.close();
    }

    private static long h(double hours) {
        return (long) (hours * TimeUnit.HOURS.toMillis(1));
    }

    @Test
    public void createSeedsWhiteListAndDefaultSchedules() {
        List<String> packages = new ArrayList<>();
        for (WhiteListEntity white : new WhiteListDao(db).selectAll()) {
            packages.add(white.getPackageName());
        }
        assertEquals(Arrays.asList(DefBattery.DEFAULT_WHITE_LIST).size(), packages.size());
        assertTrue(packages.containsAll(Arrays.asList(DefBattery.DEFAULT_WHITE_LIST)));

        List<ScheduleTimeEntity> times = new ScheduleTimeDao(db).selectAll();
        assertEquals(1, times.size());
        assertEquals(Long.valueOf(h(23)), times.get(0).getStartTime());
        assertEquals(Long.valueOf(h(7)), times.get(0).getEndTime());
        assertArrayEquals(new String[]{"mon", "tue", "wed", "thu", "fri", "sat", "sun"}, times.get(0).getValidDays());
        assertFalse(times.get(0).isEnable());

        List<ScheduleBatteryEntity> batteries = new ScheduleBatteryDao(db).selectAll();
        assertEquals(1, batteries.size());
        assertEquals(Integer.valueOf(30), batteries.get(0).getScheduleBattery());
        assertFalse(batteries.get(0).isEnable());
    }

    @Test
    public void upgradeFromVersionOneSeedsWhiteListAndSchedules() {
        Application app = RuntimeEnvironment.getApplication();
        helper.close();
        app.deleteDatabase("battery.db");
        SQLiteDatabase v1 = app.openOrCreateDatabase("battery.db", 0, null);
        v1.execSQL("CREATE TABLE white_list (package_name TEXT, PRIMARY KEY(package_name));");
        v1.setVersion(1);
        v1.close();

        helper = new BatterySQLiteHelper(app);
        db = helper.getWritableDatabase();
        assertEquals(DefBattery.DEFAULT_WHITE_LIST.length, new WhiteListDao(db).selectAll().size());
        assertEquals(1, new ScheduleTimeDao(db).selectAll().size());
        assertEquals(1, new ScheduleBatteryDao(db).selectAll().size());
    }

    @Test
    public void timeConflictAcrossMidnightAndOwnId() {
        // The seeded night schedule runs 23:00 -> 07:00.
        ScheduleTimeDao dao = new ScheduleTimeDao(db);
        int nightId = dao.selectAll().get(0).getId();

        assertTrue(dao.isExistByConflictTime(null, h(6), h(8)));        // overlaps its morning end
        assertTrue(dao.isExistByConflictTime(null, h(22), h(23.5)));    // overlaps its evening start
        assertTrue(dao.isExistByConflictTime(null, h(1), h(2)));        // inside, after midnight
        assertTrue(dao.isExistByConflictTime(null, h(22), h(1)));       // two wrapping windows
        assertFalse(dao.isExistByConflictTime(null, h(8), h(22)));      // the day between
        assertFalse(dao.isExistByConflictTime(nightId, h(22), h(8)));   // editing itself
        assertTrue(dao.isExistByConflictTime(nightId + 1, h(22), h(8)));
    }

    @Test
    public void batteryLevelAndModeIdChecks() {
        ScheduleBatteryDao batteryDao = new ScheduleBatteryDao(db);
        int lowId = batteryDao.selectAll().get(0).getId();
        assertTrue(batteryDao.isExistByBattery(null, 30));
        assertFalse(batteryDao.isExistByBattery(null, 20));
        assertFalse(batteryDao.isExistByBattery(lowId, 30));

        // The seeds start with Deep sleep and end with Balanced.
        for (int modeId : new int[]{ModeUtil.MODE_ID__DEEP_SLEEP, ModeUtil.MODE_ID__BALANCED}) {
            assertTrue(batteryDao.isExistModeId(modeId));
            assertTrue(new ScheduleTimeDao(db).isExistModeId(modeId));
        }
        assertFalse(batteryDao.isExistModeId(ModeUtil.MODE_ID__DEFAULT));
        assertFalse(new ScheduleTimeDao(db).isExistModeId(ModeUtil.MODE_ID__DEFAULT));
    }

    @Test
    public void modeRoundTripKeepsEveryField() {
        ModeDao dao = new ModeDao(db);
        ModeEntity mode = new ModeEntity(false);
        mode.setId(7);
        mode.setName("Night");
        mode.setDescription("Dark and quiet");
        mode.setScreenBrightness(ModeEntity.Brightness.PERCENT_100);
        mode.setScreenLock(ModeEntity.ScreenLock.MIN_30);
        mode.setSound(ModeEntity.SoundMode.VIBRATE);
        mode.setWifi(false);
        mode.setBluetooth(true);
        mode.setAutoSync(false);
        mode.setHapticFeedback(true);
        dao.insert(mode);

        ModeEntity read = dao.selectById(7);
        assertEquals(Integer.valueOf(7), read.getId());
        assertEquals("Night", read.getName());
        assertEquals("Dark and quiet", read.getDescription());
        assertEquals(ModeEntity.Brightness.PERCENT_100, read.getScreenBrightness());
        assertEquals(ModeEntity.ScreenLock.MIN_30, read.getScreenLock());
        assertEquals(ModeEntity.SoundMode.VIBRATE, read.getSound());
        assertEquals(false, read.isWifi());
        assertEquals(true, read.isBluetooth());
        assertEquals(false, read.isAutoSync());
        assertEquals(true, read.isHapticFeedback());
        assertFalse(read.isSystem());
        assertNull(dao.selectById(8));
    }
}
