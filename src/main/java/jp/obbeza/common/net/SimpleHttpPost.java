/*
 * Sends the collected parameters as a form-encoded POST body to the URL from getURL() and returns
 * the reply body as one string. Call addParameter first, then post(). The status is kept in the
 * inherited statusCode field, and statuses of 300 or more raise HttpException.
 */
package jp.obbeza.common.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class SimpleHttpPost extends SimpleHttpRequest {
	/**
	 * Not cleared by post(), so a later post() sends the same pairs again. A repeated key replaces
	 * the earlier value, and since this is a HashMap the pairs go out in no fixed order.
	 */
	private final Map<String, String> parameters = new HashMap<String, String>();
	
	public void addParameter(String key, String value){
		parameters.put(key, value);
	}
	
	public String post() throws IOException, HttpException {
		HttpURLConnection con = null;
		
		try {
			con = getHttpURLConnection(getURL());
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			
			// サーバへデータ送信
			PrintStream ps = new PrintStream(con.getOutputStream());
			// Every pair after the first gets a leading '&', giving k1=v1&k2=v2.
			boolean isFirst = true;
			for ( String key : parameters.keySet() ) {
				// Keys and values are URL-encoded, so a value containing '&', '=' or '+' reaches the
				// server as given.
				String parameter = URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(parameters.get(key), "UTF-8");
				if ( isFirst ) {
					isFirst = false;
				} 
				else {
					parameter = "&" + parameter;
				}
				ps.print(parameter);
			}
			// Closing ends the request body before the response status is asked for.
			ps.close();
				
			// ステータスコード取得
			statusCode = con.getResponseCode();
			if ( statusCode >= HttpURLConnection.HTTP_MULT_CHOICE ) {
				throw new HttpException(getURL(), statusCode);
			}
			
			// 受信したデータを読み込み
			InputStream in 		= con.getInputStream();
			StringBuilder sb 	= new StringBuilder();
			BufferedReader br	= new BufferedReader(new InputStreamReader(in));
			String line;
			// Line terminators are dropped, so a multi-line reply is joined into one line.
			while ( (line = br.readLine()) != null ) {
				sb.append(line);
			}
		
			// データを文字列に変換
			String result = sb.toString();
			in.close();
		
			return result;
		} 
		finally {
			if ( con != null ) {
				con.disconnect();
			}
		}
	}
}
