package apps.ignisamerica.batterysaver.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apps.ignisamerica.batterysaver.model.entity.WhiteListEntity;
import apps.ignisamerica.batterysaver.model.utils.CursorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Table holding one package name per row; package name is the only column and the key used by
 * update and delete.
 */
public class WhiteListDao extends BaseDao {
    public static final String TABLE_NAME = "white_list";
    public static final String PACKAGE_NAME = "package_name";


    public WhiteListDao(SQLiteDatabase db) {
        super(db);
    }

    public List<WhiteListEntity> selectAll() {
        List<WhiteListEntity> entityList = new ArrayList<>();
        String table = TABLE_NAME;
        String[] columns = null;
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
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
     * Looks up by exact package name. String.valueOf turns a null argument into the text "null",
     * so a null name matches only a row holding that text.
     */
    public boolean containPackageName(String packageName) {
        String table = TABLE_NAME;
        String[] columns = null;
        String selection = PACKAGE_NAME + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(packageName)};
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

    private WhiteListEntity readCursor(Cursor cursor) {
        WhiteListEntity entity = new WhiteListEntity();
        entity.setPackageName(CursorUtil.getString(cursor, PACKAGE_NAME));
        return entity;
    }

    public long insert(WhiteListEntity entity) {
        ContentValues values = putContentValues(entity);
        return getDatabase().insert(TABLE_NAME, null, values);
    }

    /**
     * Since the row has only the package name, this rewrites it with the same value; the count
     * shows whether the package existed.
     */
    public int update(WhiteListEntity entity) {
        ContentValues values = putContentValues(entity);
        return getDatabase().update(TABLE_NAME, values, PACKAGE_NAME + " = ?", new String[]{String.valueOf(entity.getPackageName())});
    }

    private ContentValues putContentValues(WhiteListEntity entity) {
        ContentValues values = new ContentValues();
        values.put(PACKAGE_NAME, entity.getPackageName());
        return values;
    }

    public int deleteAll() {
        return getDatabase().delete(TABLE_NAME, null, null);
    }

    /**
     * Returns the number of rows removed, zero if the package was not present.
     */
    public int delete(String packageName) {
        return getDatabase().delete(TABLE_NAME, PACKAGE_NAME + " = ?", new String[]{packageName});
    }
}
