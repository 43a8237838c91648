/*
 * Sends a GET to the URL a subclass returns from getURL() and gives back the response body as one
 * string. The connection comes from getHttpURLConnection, so the shared timeouts apply. The status
 * goes into the inherited statusCode field before any error is raised.
 */
package jp.obbeza.common.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public abstract class SimpleHttpGet extends SimpleHttpRequest {
	/**
	 * @return	String
	 * @throws IOException 
	 * @throws HttpException ステータスコードが300以上の時に発行
	 */
	public String get() throws IOException, HttpException {
		HttpURLConnection con = null;
		
		try {
			con = getHttpURLConnection(getURL());
			con.setRequestMethod("GET");
			
			con.connect();
			
			// Stored before the check so that getStatusCode() also works after an HttpException.
			statusCode = con.getResponseCode();
			if ( statusCode >= HttpURLConnection.HTTP_MULT_CHOICE ) {
				throw new HttpException(getURL(), statusCode);
			}
		
			InputStream in 		= con.getInputStream();
			StringBuilder sb 	= new StringBuilder();
			BufferedReader br	= new BufferedReader(new InputStreamReader(in));
			String line;
			// readLine drops line terminators, so a body of the lines "a" and "b" comes back as
			// "ab".
			while ( (line = br.readLine()) != null ) {
				sb.append(line);
			}
		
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
