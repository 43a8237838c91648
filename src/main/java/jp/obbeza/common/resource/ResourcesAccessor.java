/*
 * Looks up string and bool resources by name in the context's own package and returns a
 * caller-given default when no resource of that name and type exists.
 */
package jp.obbeza.common.resource;

import android.content.Context;
import android.content.res.Resources;

/**
 * <pre>
 * リソースアクセサクラス
 * リソース名を指定して、文字列やboolean値のリソースを取得するためのクラス。
 * 見つからない場合は指定したデフォルト値を返す。
 * </pre>
 */
public class ResourcesAccessor {
	private final Resources resources;
	private final String packageName;
	
	/**
	 * <pre>
	 * コンストラクタ
	 * 
	 * 渡されたコンテキストのResourcesとPackageNameを保持する
	 * </pre>
	 * 
	 * @param context
	 */
	public ResourcesAccessor(Context context) {
		this.resources	= context.getResources();
		this.packageName= context.getPackageName();
	}
	
	public String getString(String name) {
		// With no default, a missing resource yields null.
		return getString(name, null);
	}
	
	public String getString(String name, String defaultValue) {
		// getIdentifier returns 0 when nothing matches, which selects the default.
		int id = resources.getIdentifier(name, "string", packageName);
		if(id != 0) {
			return resources.getString(id);
		} else {
			return defaultValue;
		}
	}
	
	/**
	 * 指定した名前のboolリソースを取得する.
	 * 
	 * @param name リソース名
	 * @param defaultValue リソースが見つからない場合の値
	 * @return リソースの値
	 */
	public boolean getBoolean(String name, boolean defaultValue){
		int id =
				resources.getIdentifier(
						name,
						"bool",
						packageName);
		
		// For example, getBoolean("x", true) with no bool named x returns true.
		return ( id == 0 ? defaultValue : resources.getBoolean(id) );
	}
}
