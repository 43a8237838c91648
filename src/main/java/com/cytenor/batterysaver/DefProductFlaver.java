package com.cytenor.batterysaver;

/**
 * 製品フレーバ定義
 **/
public class DefProductFlaver {
	/**
	 * フレーバがフル版であるか、トライアル版であるか
	 **/
	public static final boolean IS_PRO_VERSION = false;			// トライアル版
}
