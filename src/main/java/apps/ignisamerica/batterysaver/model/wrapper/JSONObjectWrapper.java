/*
 * Null-tolerant accessors for org.json objects and arrays. Each static method returns null when
 * the key is absent, the index is at or past the array length, or the stored value is JSON null.
 * Otherwise it delegates to the matching typed getter of JSONObject or JSONArray and boxes the
 * result. Callers can then test for null instead of catching exceptions for optional data. A value
 * that is present but cannot be converted to the requested type still makes the typed getter throw
 * JSONException. No state is kept between calls.
 */
package apps.ignisamerica.batterysaver.model.wrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectWrapper {

	public static Object get(JSONObject obj, String key) throws JSONException{
		// The isNull test matters because a key mapped to JSONObject.NULL passes has(), and get()
		// would then return that sentinel object rather than Java null.
		return (obj.has(key) && !obj.isNull(key)) ? obj.get(key): null;
	}

	public static Object get(JSONArray obj, int index) throws JSONException{
		// The length test turns a read past the end into null, e.g. index 3 on a three-element
		// array returns null instead of throwing.
		return (index < obj.length() && !obj.isNull(index)) ? obj.get(index): null;
	}

	public static Integer getInteger(JSONObject obj, String key) throws JSONException{
		// The int from getInt is auto-boxed into Integer so that null can stand for "missing".
		return (obj.has(key) && !obj.isNull(key)) ? obj.getInt(key): null;
	}

	public static Integer getInteger(JSONArray obj, int index) throws JSONException{
		return (index < obj.length() && !obj.isNull(index)) ? obj.getInt(index): null;
	}

	public static Long getLong(JSONObject obj, String key) throws JSONException{
		return (obj.has(key) && !obj.isNull(key)) ? obj.getLong(key): null;
	}

	public static Long getLong(JSONArray obj, int index) throws JSONException{
		return (index < obj.length() && !obj.isNull(index)) ? obj.getLong(index): null;
	}

	public static Double getDouble(JSONObject obj, String key) throws JSONException{
		return (obj.has(key) && !obj.isNull(key)) ? obj.getDouble(key): null;
	}

	public static Double getDouble(JSONArray obj, int index) throws JSONException{
		return (index < obj.length() && !obj.isNull(index)) ? obj.getDouble(index): null;
	}

	public static Boolean getBoolean(JSONObject obj, String key) throws JSONException{
		// Only presence and null are checked here; a present non-boolean value that the library
		// cannot convert still throws.
		return (obj.has(key) && !obj.isNull(key)) ? obj.getBoolean(key): null;
	}

	public static Boolean getBoolean(JSONArray obj, int index) throws JSONException{
		return (index < obj.length() && !obj.isNull(index)) ? obj.getBoolean(index): null;
	}

	public static String getString(JSONObject obj, String key) throws JSONException{
		return (obj.has(key) && !obj.isNull(key)) ? obj.getString(key): null;
	}

	public static String getString(JSONArray obj, int index) throws JSONException{
		return (index < obj.length() && !obj.isNull(index)) ? obj.getString(index): null;
	}


	public static JSONObject getJSONObject(JSONObject obj, String key) throws JSONException{
		// The nested JSONObject is returned as the library stores it inside the parent.
		return (obj.has(key) && !obj.isNull(key)) ? obj.getJSONObject(key): null;
	}

	public static JSONObject getJSONObject(JSONArray obj, int index) throws JSONException{
		return (index < obj.length() && !obj.isNull(index)) ? obj.getJSONObject(index): null;
	}


	public static JSONArray getJSONArray(JSONObject obj, String key) throws JSONException{
		return (obj.has(key) && !obj.isNull(key)) ? obj.getJSONArray(key): null;
	}

	public static JSONArray getJSONArray(JSONArray obj, int index) throws JSONException{
		return (index < obj.length() && !obj.isNull(index)) ? obj.getJSONArray(index): null;
	}

}
