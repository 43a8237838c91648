package apps.ignisamerica.batterysaver.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apps.ignisamerica.batterysaver.model.entity.ScheduleTimeEntity;
import apps.ignisamerica.batterysaver.model.utils.CursorUtil;
import apps.ignisamerica.batterysaver.model.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ScheduleTimeDao extends BaseDao {
    public static final String TABLE_NAME = "schedule_time";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String START_MODE_ID = "start_mode_id";
    public static final String END_MODE_ID = "end_mode_id";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String VALID_DAYS = "valid_days";
    public static final String IS_ENABLE = "is_enable";

    public ScheduleTimeDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Newest schedules first, by descending id. The cursor is closed even if reading a row throws.
     */
    public List<ScheduleTimeEntity> selectAll() {
        List<ScheduleTimeEntity> entityList = new ArrayList<>();
        String table = TABLE_NAME;
        String[] columns = null;
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = ID + " DESC";
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            while (cursor.moveToNext()) {
                entityList.add(readCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entityList;
    }

    /**
     * Only rows whose enable flag matches Utils.booleanToInt(true), newest first.
     */
    public List<ScheduleTimeEntity> selectEnable() {
        List<ScheduleTimeEntity> entityList = new ArrayList<>();
        String table = TABLE_NAME;
        String[] columns = null;
        String selection = IS_ENABLE + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(Utils.booleanToInt(true))};
        String groupBy = null;
        String having = null;
        String orderBy = ID + " DESC";
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            while (cursor.moveToNext()) {
                entityList.add(readCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entityList;
    }

    /**
     * True if any stored schedule's window overlaps the given one. Pass a null id for a new
     * schedule; pass the schedule's own id when editing so it is not counted as conflicting with
     * itself.
     */
    public boolean isExistByConflictTime(Integer id, long startTime, long endTime) {
        String table = TABLE_NAME;
        String[] columns = new String[]{ID};
        String selection = "";
        String[] selectionArgs;
        // The arguments are bound as text: the candidate's own start/end test casts them, or text
        // order would put 01:00 (3600000) after 09:00 (32400000).
        if (id == null) {
            List<String> selectionArgArray = new ArrayList<>();
            // A schedule with start_time < end_time is a same-day window; end_time < start_time
            // wraps past midnight. This first branch: both the stored row and the candidate are
            // same-day and the closed ranges touch, e.g. 60..120 against 120..180 counts as a
            // conflict.
            selection += "((" + START_TIME + " < " + END_TIME + ") AND (CAST(? AS INTEGER) < CAST(? AS INTEGER)) AND (? <= " + END_TIME + " AND " + START_TIME + " <= ?)) ";
            selectionArgArray.addAll(Arrays.asList(String.valueOf(startTime), String.valueOf(endTime), String.valueOf(startTime), String.valueOf(endTime)));
            // Stored row is same-day, candidate wraps (end < start); it conflicts if the row
            // reaches the candidate's start or begins by the candidate's end.
            selection += "OR ((" + START_TIME + " < " + END_TIME + ") AND (CAST(? AS INTEGER) < CAST(? AS INTEGER)) AND (? <= " + END_TIME + " OR " + START_TIME + " <= ?)) ";
            selectionArgArray.addAll(Arrays.asList(String.valueOf(endTime), String.valueOf(startTime), String.valueOf(startTime), String.valueOf(endTime)));
            // Stored row wraps, candidate is same-day; the candidate conflicts if it touches
            // either side of the wrap.
            selection += "OR ((" + END_TIME + " < " + START_TIME + ") AND (CAST(? AS INTEGER) < CAST(? AS INTEGER)) AND (? <= " + END_TIME + " OR " + START_TIME + " <= ?)) ";
            selectionArgArray.addAll(Arrays.asList(String.valueOf(startTime), String.valueOf(endTime), String.valueOf(startTime), String.valueOf(endTime)));
            // Two wrapping windows always overlap around midnight, so no time comparison is
            // needed.
            selection += "OR ((" + END_TIME + " < " + START_TIME + ") AND (CAST(? AS INTEGER) < CAST(? AS INTEGER)))";
            selectionArgArray.addAll(Arrays.asList(String.valueOf(endTime), String.valueOf(startTime)));
            // Arguments must stay in the same order as the placeholders above: 4 + 4 + 4 + 2 = 14
            // values.
            selectionArgs = selectionArgArray.toArray(new String[selectionArgArray.size()]);
        } else {
            List<String> selectionArgArray = new ArrayList<>();
            // The four conflict cases are wrapped in parentheses so the id exclusion below applies
            // to all of them, not just the last OR branch.
            selection += "(";
            selection += "((" + START_TIME + " < " + END_TIME + ") AND (CAST(? AS INTEGER) < CAST(? AS INTEGER)) AND (? <= " + END_TIME + " AND " + START_TIME + " <= ?)) ";
            selectionArgArray.addAll(Arrays.asList(String.valueOf(startTime), String.valueOf(endTime), String.valueOf(startTime), String.valueOf(endTime)));
            selection += "OR ((" + START_TIME + " < " + END_TIME + ") AND (CAST(? AS INTEGER) < CAST(? AS INTEGER)) AND (? <= " + END_TIME + " OR " + START_TIME + " <= ?)) ";
            selectionArgArray.addAll(Arrays.asList(String.valueOf(endTime), String.valueOf(startTime), String.valueOf(startTime), String.valueOf(endTime)));
            selection += "OR ((" + END_TIME + " < " + START_TIME + ") AND (CAST(? AS INTEGER) < CAST(? AS INTEGER)) AND (? <= " + END_TIME + " OR " + START_TIME + " <= ?)) ";
            selectionArgArray.addAll(Arrays.asList(String.valueOf(startTime), String.valueOf(endTime), String.valueOf(startTime), String.valueOf(endTime)));
            selection += "OR ((" + END_TIME + " < " + START_TIME + ") AND (CAST(? AS INTEGER) < CAST(? AS INTEGER)))";
            selectionArgArray.addAll(Arrays.asList(String.valueOf(endTime), String.valueOf(startTime)));
            selection += ") AND (NOT " + ID + " = ?)";
            // Fifteenth argument, matching the placeholder added to the selection just before it.
            selectionArgArray.addAll(Collections.singletonList(String.valueOf(id)));
            selectionArgs = selectionArgArray.toArray(new String[selectionArgArray.size()]);
        }
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            return cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Used to tell whether a mode is still referenced as either the start or end mode of any
     * schedule.
     */
    public boolean isExistModeId(int modeId) {
        String table = TABLE_NAME;
        String[] columns = new String[]{ID};
        String selection = START_MODE_ID + " = ? OR " + END_MODE_ID + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(modeId), String.valueOf(modeId)};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            return cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private ScheduleTimeEntity readCursor(Cursor cursor) {
        ScheduleTimeEntity entity = new ScheduleTimeEntity();
        entity.setId(CursorUtil.getInteger(cursor, ID));
        entity.setName(CursorUtil.getString(cursor, NAME));
        entity.setStartModeId(CursorUtil.getInteger(cursor, START_MODE_ID));
        entity.setEndModeId(CursorUtil.getInteger(cursor, END_MODE_ID));
        entity.setStartTime(CursorUtil.getLong(cursor, START_TIME));
        entity.setEndTime(CursorUtil.getLong(cursor, END_TIME));
        // Valid days are stored as a comma-terminated list such as "1,3,"; split with limit 0
        // drops the trailing empty piece, giving {"1","3"}. A null column value would throw here.
        String[] validDays = CursorUtil.getString(cursor, VALID_DAYS).split(",", 0);
        entity.setValidDays(validDays);
        entity.setIsEnable(Utils.intToBoolean(CursorUtil.getInteger(cursor, IS_ENABLE)));
        return entity;
    }

    public long insert(ScheduleTimeEntity entity) {
        ContentValues values = putContentValues(entity);
        return getDatabase().insert(TABLE_NAME, null, values);
    }

    public int update(ScheduleTimeEntity entity) {
        ContentValues values = putContentValues(entity);
        return getDatabase().update(TABLE_NAME, values, ID + " = ?", new String[]{String.valueOf(entity.getId())});
    }

    private ContentValues putContentValues(ScheduleTimeEntity entity) {
        ContentValues values = new ContentValues();
        // The id is written too, so on insert a null id goes in as NULL and update keeps the row's
        // own id.
        values.put(ID, entity.getId());
        values.put(NAME, entity.getName());
        values.put(START_MODE_ID, entity.getStartModeId());
        values.put(END_MODE_ID, entity.getEndModeId());
        values.put(START_TIME, entity.getStartTime());
        values.put(END_TIME, entity.getEndTime());
        // Every day is followed by a comma, including the last, which the split in readCursor
        // relies on; an empty array stores "".
        String validDaysStr = "";
        for (String validDay : entity.getValidDays()) {
            validDaysStr += validDay + ",";
        }
        values.put(VALID_DAYS, validDaysStr);
        // Stored as the boolean from the entity; selectEnable compares against
        // Utils.booleanToInt(true).
        values.put(IS_ENABLE, entity.isEnable());
        return values;
    }

    public int deleteAll() {
        return getDatabase().delete(TABLE_NAME, null, null);
    }

    public int delete(Integer id) {
        return getDatabase().delete(TABLE_NAME, ID + " = ?", new String[]{String.valueOf(id)});
    }
}
