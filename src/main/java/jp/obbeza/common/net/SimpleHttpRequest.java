package jp.obbeza.common.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

abstract class SimpleHttpRequest {
	/**
	 * -1 marks "no response yet"; it is set from the response code before the status check, so it
	 * holds even when HttpException is thrown.
	 */
	protected int statusCode = -1;
	public abstract URL getURL();
	
	/**
	 * Timeoutの時間を取得する.
	 * @return Timeoutの時間(ミリ秒)
	 */
	public int getTimeout() {
		// 10000 ms is used for both the connect and read timeouts; subclasses may override it.
		return 10000;
	}
	
	/**
	 * リクエストのステータスコードを取得する.<br>
	 * リクエストの前に呼び出すと、IllegalStateExceptionが発行される.
	 * @return リクエストのステータスコード
	 * @throws IllegalStateException	リクエストの前に呼び出した場合
	 */
	public int getStatusCode() {
		if ( statusCode == -1 ) {
			throw new IllegalStateException("Not connected.");
		}
		return statusCode;
	}
	
	/**
	 * 対象URLへの基本通信処理を行う.
	 * @param url 	リクエストURL
	 * @return		HTTPの通信データ
	 * @throws IOException 
	 */
	HttpURLConnection getHttpURLConnection(URL url) throws IOException {
		// Only an http or https URL yields an HttpURLConnection; any other scheme makes this cast
		// throw ClassCastException.
		HttpURLConnection con = (HttpURLConnection)url.openConnection();
		con.setConnectTimeout(getTimeout());
		con.setReadTimeout(getTimeout());
		return con;
	}
}
