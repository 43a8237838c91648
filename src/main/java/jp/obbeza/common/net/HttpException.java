/*
 * Exception for an HTTP reply with an error status. Its message is the request URL, a newline,
 * then "Status code : " and the code.
 */
package jp.obbeza.common.net;

import java.net.URL;

/**
 * 
 * <pre>
 * 	HTTP通信異常を表すクラス.
 * </pre>
 */
public class HttpException extends Exception {
	private final URL	uri;
	private final int	statusCode;
	
	/*package*/ HttpException(URL uri, int statusCode){
		super(uri.toString() + "\nStatus code : " + statusCode);
		
		this.uri		= uri;
		this.statusCode	= statusCode;
	}
	
	/**
	 * 通信中に起因するステータスを取得する.
	 * 
	 * @return ステータスコード
	 */
	public int getStatusCode(){
		return this.statusCode;
	}
}
