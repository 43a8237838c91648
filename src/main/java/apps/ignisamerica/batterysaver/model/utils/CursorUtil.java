/*
 * Reads typed values from the current row of an Android Cursor and returns null for an SQL NULL
 * column instead of a primitive default. Each type has two overloads: the one taking a column name
 * finds the index with getColumnIndexOrThrow and passes it to the one taking an index. The cursor
 * must already be on a valid row.
 */
package apps.ignisamerica.batterysaver.model.utils;

import android.database.Cursor;

public class CursorUtil {

	public static Integer getInteger(Cursor cursor, String columnName) {
		// getColumnIndexOrThrow throws IllegalArgumentException when no column has this name, so a
		// misspelled name fails at once instead of reading column -1.
		return CursorUtil.getInteger(cursor, cursor.getColumnIndexOrThrow(columnName));
	}
	
	public static Integer getInteger(Cursor cursor, int columnIndex) {
		// A plain getInt cannot tell NULL from 0, so isNull is checked first; the result is boxed,
		// so callers must check for null before unboxing.
		return !cursor.isNull(columnIndex) ? cursor.getInt(columnIndex) : null;
	}
	
	public static Long getLong(Cursor cursor, String columnName) {
		return CursorUtil.getLong(cursor, cursor.getColumnIndexOrThrow(columnName));
	}
	
	public static Long getLong(Cursor cursor, int columnIndex) {
		return !cursor.isNull(columnIndex) ? cursor.getLong(columnIndex) : null;
	}
	
	public static Short getShort(Cursor cursor, String columnName) {
		return CursorUtil.getShort(cursor, cursor.getColumnIndexOrThrow(columnName));
	}
	
	public static Short getShort(Cursor cursor, int columnIndex) {
		return !cursor.isNull(columnIndex) ? cursor.getShort(columnIndex) : null;
	}
	
	public static Float getFloat(Cursor cursor, String columnName) {
		return CursorUtil.getFloat(cursor, cursor.getColumnIndexOrThrow(columnName));
	}
	
	public static Float getFloat(Cursor cursor, int columnIndex) {
		return !cursor.isNull(columnIndex) ? cursor.getFloat(columnIndex) : null;
	}
	
	public static Double getDouble(Cursor cursor, String columnName) {
		return CursorUtil.getDouble(cursor, cursor.getColumnIndexOrThrow(columnName));
	}
	
	public static Double getDouble(Cursor cursor, int columnIndex) {
		return !cursor.isNull(columnIndex) ? cursor.getDouble(columnIndex) : null;
	}
	
	public static byte[] getBlob(Cursor cursor, String columnName) {
		return CursorUtil.getBlob(cursor, cursor.getColumnIndexOrThrow(columnName));
	}
	
	public static byte[] getBlob(Cursor cursor, int columnIndex) {
		// A NULL blob gives null, not an empty array.
		return !cursor.isNull(columnIndex) ? cursor.getBlob(columnIndex) : null;
	}
	
	public static String getString(Cursor cursor, String columnName) {
		return CursorUtil.getString(cursor, cursor.getColumnIndexOrThrow(columnName));
	}
	
	public static String getString(Cursor cursor, int columnIndex) {
		return !cursor.isNull(columnIndex) ? cursor.getString(columnIndex) : null;
	}
}
