package jp.obbeza.common.util;

/**
 * <pre>
 * 	バージョンを保持するクラス
 * 
 * 	【例】
 * 	1.2.3.4 を表したい時、
 * 	VersionName info = new VersionName();
 * 	info.setVersion(1, 2, 3, 4)
 * 
 * 	と表す.
 * 
 * 	もしくは、"1.2.3.4"というテキストから、
 * 	VersionName info = new VersionName("1.2.3.4");
 * 
 * 	と設定可能.
 * 
 * 	ビルド番号は省略可能.
 * 	info.getVersionName(3) と指定した場合、"1.2.3"というフォーマットで取得される.
 * 
 * 	また、複数のバージョンがある場合は大小比較が可能.
 * 
 * </pre>
 */
public class VersionName implements Comparable<VersionName>{
	public static final int	MAJOR	= 0;
	public static final int MINOR	= 1;
	public static final int REVISION= 2;
	public static final int BUILD	= 3;
	
	/**
	 * Index order MAJOR, MINOR, REVISION, BUILD is also the comparison priority in compareTo.
	 */
	int[] versions = new int[4];
	
	public VersionName() {
		clear();
	}
	
	public VersionName(String versionName) {
		setVersion(versionName);
	}
	
	/**
	 * バージョンをクリアする.<br>
	 * 全ての値を0に設定する.
	 */
	private void clear(){
		for ( int i = 0; i < versions.length; i++) {
			versions[i] = 0;
		}
	}
	
	/**
	 * テキストからバージョンを設定する.
	 * 
	 * 【例】
	 * "1.11.254.1212"
	 * 
	 * @param versionName
	 */
	public void setVersion(String versionName){
		clear();
		
		// 4つ区切りまで取得できる
		String[] splited = versionName.split("\\.", 4);
		
		// 順番に数値に変換
		// もし数値に変換出来ない場合は0で初期化
		for ( int i = 0; i < splited.length; i++){
			try {
				// Parts that are missing or not numeric stay 0 from clear(); for example "2.x"
				// becomes 2.0.0.0.
				versions[i] = Integer.parseInt(splited[i]);
			}
			catch ( NumberFormatException e ) {
				// 数字に変換できない場合は0で初期化
			}
		}
	}
	
	/**
	 * バージョンの値を指定して設定する.<br>
	 * @param major 	メジャー
	 * @param minor		マイナーバージョン
	 * @param revision	リビジョン
	 * @param build		ビルド番号
	 */
	public void setVersion(int major, int minor, int revision, int build) {
		versions[MAJOR]		= major;
		versions[MINOR]		= minor;
		versions[REVISION]	= revision;
		versions[BUILD]		= build;
	}
	
	/**
	 * ビルド番号を指定しないバージョンの値を指定して設定する.<br>
	 * ビルド番号は0が設定される.<br>
	 * @param major 	メジャー
	 * @param minor		マイナーバージョン
	 * @param revision	リビジョン
	 */
	public void setVersion(int major, int minor, int revision) {
		setVersion(major, minor, revision, 0);
	}
	
	/**
	 * バージョンを '.' で繋げたテキストに変換する.<br>
	 * 
	 * 【例】
	 * 1.2.3と表したい場合は、getVersionName(3)と指定する。<br>
	 * 
	 * 1.2.3.4と表したい場合は、getVersionName(4)と指定する。<br>
	 * 
	 * @param depth	この値までのバージョンを取得する.<br>
	 * 				depthが0や負数を指定した場合は例外を発行する<br>
	 * @return バージョン
	 */
	public String getVersionName(int depth) {
		if ( depth <= 0 ) {
			throw new IllegalArgumentException();
		}
		
		// A depth above 4 is capped, so getVersionName(6) gives the same text as
		// getVersionName(4).
		depth = Math.min(depth, versions.length);
		
		boolean firstTime = true;
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < depth; i++){
			if(!firstTime) {
				sb.append(".");
			}
			firstTime = false;
			sb.append(versions[i]);
		}
				
		return sb.toString();
	}
	
	
	/**
	 * majorバージョンの値を取得する.<br>
	 * @return
	 */
	public int getMajor() {
		return versions[MAJOR];
	}
	
	/**
	 * minorバージョンの値を取得する.<br>
	 * @return
	 */
	public int getMinor() {
		return versions[MINOR];
	}
	
	/**
	 * revisionバージョンの値を取得する.<br>
	 * @return
	 */
	public int getRevision() {
		return versions[REVISION];
	}
	
	/**
	 * buildバージョンの値を取得する.<br>
	 * @return
	 */	
	public int getBuild() {
		return versions[BUILD];
	}
	

	@Override
	public String toString() {
		return getVersionName( versions.length );
	}

	
	/**
	 * このバージョンが比較対象のバージョンより大きい場合は0より大きい値を、
	 * 小さい場合は0より小さい値、同じ場合は0を返す.<br>
	 * <br>
	 * 【基準】<br>
	 * MajorVersionでイコールでなければMajorでの比較
	 * MinorVersionでイコールでなければMinorでの比較
	 * RvisionVersionでイコールでなければRevisionVersionでの比較
	 * BuildVersionでイコールでなければBuildVersionでの比較 
	 * 以上同じ値の場合は0<br>
	 * <br>
	 * @param another 比較対象
	 * @return 大きい場合は0より大きい値、小さい場合は0より小さい値、同じ場合は0
	 */
	@Override
	public int compareTo(VersionName another) {
		int comp = 0;
		for ( int i = 0; i < versions.length; i++) {
			// Subtraction can overflow for values of opposite sign far apart, such as
			// Integer.MAX_VALUE against -1, and give the wrong sign.
			comp = versions[i] - another.versions[i];
			if ( comp != 0 ) {
				break;
			}
		}
		return comp;
	}
}
