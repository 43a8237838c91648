package apps.ignisamerica.batterysaver.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apps.ignisamerica.batterysaver.model.entity.ModeEntity;
import apps.ignisamerica.batterysaver.model.utils.CursorUtil;
import apps.ignisamerica.batterysaver.model.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes user modes keyed by integer id.
 */
public class ModeDao extends BaseDao {

    public static final String TABLE_NAME = "mode";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String SCREEN_BRIGHTNESS = "screen_brightness";
    public static final String SCREEN_LOCK = "screen_lock";
    public static final String SOUND = "sound";
    public static final String WIFI = "wifi";
    public static final String BLUETOOTH = "bluetooth";
    public static final String AUTO_SYNC = "auto_sync";
    public static final String HAPTIC_FEEDBACK = "haptic_feedback";

    public ModeDao(SQLiteDatabase db) {
        super(db);
    }

    public List<ModeEntity> selectAll() {
        List<ModeEntity> modeEntityList = new ArrayList<>();

        Cursor cursor = null;
        try {
            // Newest ids first, as the mode list shows them.
            cursor = getDatabase().query(TABLE_NAME,null,null,null,null,null,ID + " DESC");

            while (cursor.moveToNext()) {
                ModeEntity modeEntity = readCursor(cursor);
                modeEntityList.add(modeEntity);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return modeEntityList;
    }

    /**
     * Returns null when no mode has this id.
     */
    public ModeEntity selectById(int id) {
        ModeEntity modeEntity = null;

        Cursor cursor = null;
        try {
            cursor = getDatabase().query(
                    TABLE_NAME,
                    null,
                    ID + " = ?",
                    new String[] {String.valueOf(id)},
                    null,
                    null,
                    null
            );

            if (cursor.moveToNext()) {
                modeEntity = readCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return modeEntity;
    }

    private ModeEntity readCursor(Cursor cursor) {
        // The false argument is passed to the constructor before every field is overwritten from
        // the row.
        ModeEntity modeEntity = new ModeEntity(false);
        modeEntity.setId(CursorUtil.getInteger(cursor, ID));
        modeEntity.setName(CursorUtil.getString(cursor, NAME));
        modeEntity.setDescription(CursorUtil.getString(cursor, DESCRIPTION));
        // Enum columns are stored as their ids or values and resolved back to enum constants on
        // read.
        modeEntity.setScreenBrightness(ModeEntity.Brightness.resolveId(CursorUtil.getInteger(cursor, SCREEN_BRIGHTNESS)));
        modeEntity.setScreenLock(ModeEntity.ScreenLock.resolveValue(CursorUtil.getInteger(cursor, SCREEN_LOCK)));
        modeEntity.setSound(ModeEntity.SoundMode.resolveId(CursorUtil.getInteger(cursor, SOUND)));
        modeEntity.setWifi(Utils.intToBoolean(CursorUtil.getInteger(cursor, WIFI)));
        modeEntity.setBluetooth(Utils.intToBoolean(CursorUtil.getInteger(cursor, BLUETOOTH)));
        modeEntity.setAutoSync(Utils.intToBoolean(CursorUtil.getInteger(cursor, AUTO_SYNC)));
        modeEntity.setHapticFeedback(Utils.intToBoolean(CursorUtil.getInteger(cursor, HAPTIC_FEEDBACK)));
        return modeEntity;
    }

    public long insert(ModeEntity modeEntity) {
        ContentValues values = putContentValues(modeEntity);

        return getDatabase().insert(TABLE_NAME,null,values);
    }

    public int update(ModeEntity modeEntity) {
        ContentValues values = putContentValues(modeEntity);

        return getDatabase().update(
                TABLE_NAME,
                values,
                ID + " = ?",
                new String[] {String.valueOf(modeEntity.getId())}
        );
    }

    /**
     * Writes the enums as their ids or values, matching how readCursor resolves them; changing an
     * enum's id breaks rows already stored.
     */
    private ContentValues putContentValues(ModeEntity modeEntity) {
        ContentValues values = new ContentValues();
        // The id is written too, so insert uses the entity's own id and update writes the same id
        // back.
        values.put(ID, modeEntity.getId());
        values.put(NAME, modeEntity.getName());
        values.put(DESCRIPTION, modeEntity.getDescription());
        values.put(SCREEN_BRIGHTNESS, modeEntity.getScreenBrightness().getId());
        values.put(SCREEN_LOCK, modeEntity.getScreenLock().getValue());
        values.put(SOUND, modeEntity.getSound().getId());
        values.put(WIFI, modeEntity.isWifi());
        values.put(BLUETOOTH, modeEntity.isBluetooth());
        values.put(AUTO_SYNC, modeEntity.isAutoSync());
        values.put(HAPTIC_FEEDBACK, modeEntity.isHapticFeedback());
        return values;
    }

    public int deleteAll() {
        return getDatabase().delete(TABLE_NAME, null, null);
    }

    /**
     * Callers may first check ScheduleBatteryDao.isExistModeId to see whether a schedule still
     * refers to this mode.
     */
    public int delete(Integer id) {
        return getDatabase().delete(TABLE_NAME, ID + " = ?", new String[] {String.valueOf(id)});
    }
}
