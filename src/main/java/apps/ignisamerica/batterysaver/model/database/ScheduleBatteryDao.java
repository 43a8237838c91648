package apps.ignisamerica.batterysaver.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apps.ignisamerica.batterysaver.model.entity.ScheduleBatteryEntity;
import apps.ignisamerica.batterysaver.model.utils.CursorUtil;
import apps.ignisamerica.batterysaver.model.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores battery-level schedules that switch between a start mode and an end mode.
 */
public class ScheduleBatteryDao extends BaseDao {

    public static final String TABLE_NAME = "schedule_battery";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String START_MODE_ID = "start_mode_id";
    public static final String END_MODE_ID = "end_mode_id";
    public static final String BATTERY = "battery";
    public static final String IS_ENABLE = "is_enable";

    public ScheduleBatteryDao(SQLiteDatabase db) {
        super(db);
    }

    public List<ScheduleBatteryEntity> selectAll() {
        List<ScheduleBatteryEntity> entityList = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = getDatabase().query(TABLE_NAME, null, null, null, null, null, ID + " DESC");
            while (cursor.moveToNext()) {
                ScheduleBatteryEntity entity = readCursor(cursor);
                entityList.add(entity);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return entityList;
    }

    /**
     * Only rows whose enable flag equals the stored form of true, newest ids first.
     */
    public List<ScheduleBatteryEntity> selectEnable() {
        List<ScheduleBatteryEntity> entityList = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = getDatabase().query(
                    TABLE_NAME,
                    null,
                    IS_ENABLE + " = ?",
                    new String[]{String.valueOf(Utils.booleanToInt(true))},
                    null,
                    null,
                    ID + " DESC"
            );
            while (cursor.moveToNext()) {
                ScheduleBatteryEntity entity = readCursor(cursor);
                entityList.add(entity);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return entityList;
    }

    /**
     * 指定した電池残量の自動実行設定が存在するか確認する
     * @param id 除外するID(新規の場合はnull)
     * @param battery チェックしたい電池残量の設定値
     * @return true:存在する false:存在しない
     */
    public boolean isExistByBattery(Integer id, int battery) {
        // Used to keep battery levels unique across schedules.
        Cursor cursor = null;

        String[] columns = new String[]{ID};
        String selection;
        String[] selectionArgs;

        // A new entry checks every row; when editing, its own row is excluded so keeping the same
        // level is not counted as a clash.
        if (id == null) {
            // 登録
            selection = BATTERY + " = ?";
            selectionArgs = new String[]{
                    String.valueOf(battery),
            };
        } else {
            // 編集
            selection = "(NOT " + ID + " = ?) AND (" + BATTERY + " = ?)";
            selectionArgs = new String[]{
                    String.valueOf(id),
                    String.valueOf(battery),
            };
        }

        try {
            cursor = getDatabase().query(
                    TABLE_NAME,
                    columns,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null
            );

            // Only the ID column is fetched because the row count alone gives the answer.
            return cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 指定したモードIDが自動実行時リストに存在するか確認する
     * @param modeId モードID
     * @return true:存在する false:存在しない
     */
    public boolean isExistModeId(int modeId) {
        // Used to tell whether a mode is still referenced as the start or end mode of any
        // schedule.
        Cursor cursor = null;

        String[] columns = new String[]{ID};
        // The same id is bound twice, once for each column.
        String selection = START_MODE_ID + " = ? OR " + END_MODE_ID + " = ?";
        String[] selectionArgs = new String[]{
                String.valueOf(modeId),
                String.valueOf(modeId),
        };

        try {
            cursor = getDatabase().query(
                    TABLE_NAME,
                    columns,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null
            );

            return cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private ScheduleBatteryEntity readCursor(Cursor cursor) {
        ScheduleBatteryEntity entity = new ScheduleBatteryEntity();
        entity.setId(CursorUtil.getInteger(cursor, ID));
        entity.setName(CursorUtil.getString(cursor, NAME));
        entity.setStartModeId(CursorUtil.getInteger(cursor, START_MODE_ID));
        entity.setEndModeId(CursorUtil.getInteger(cursor, END_MODE_ID));
        // The battery column maps to the entity's scheduleBattery field.
        entity.setScheduleBattery(CursorUtil.getInteger(cursor, BATTERY));
        entity.setIsEnable(Utils.intToBoolean(CursorUtil.getInteger(cursor, IS_ENABLE)));
        return entity;
    }

    public long insert(ScheduleBatteryEntity entity) {
        ContentValues values = putContentValues(entity);

        return getDatabase().insert(TABLE_NAME,null,values);
    }

    public int update(ScheduleBatteryEntity entity) {
        ContentValues values = putContentValues(entity);

        return getDatabase().update(
                TABLE_NAME,
                values,
                ID + " = ?",
                new String[] {String.valueOf(entity.getId())}
        );
    }

    /**
     * The id is written too; insert uses it as given, and update writes the same id back.
     */
    private ContentValues putContentValues(ScheduleBatteryEntity entity) {
        ContentValues values = new ContentValues();
        values.put(ID, entity.getId());
        values.put(NAME, entity.getName());
        values.put(START_MODE_ID, entity.getStartModeId());
        values.put(END_MODE_ID, entity.getEndModeId());
        values.put(BATTERY, entity.getScheduleBattery());
        values.put(IS_ENABLE, entity.isEnable());
        return values;
    }

    public int deleteAll() {
        return getDatabase().delete(TABLE_NAME, null, null);
    }

    public int delete(Integer id) {
        return getDatabase().delete(TABLE_NAME, ID + " = ?", new String[] {String.valueOf(id)});
    }
}
