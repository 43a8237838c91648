/*
 * Downloads the resource at a URL string and decodes it into a Bitmap; the stream is closed in
 * every case, including when opening or decoding throws.
 */
package jp.obbeza.common.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * <pre>
 * 	Bitmapダウンロードクラス
 * </pre>
 */
public class BitmapDownloader {
	/**
	 * 指定したURLから画像データをダウンロードし、Bitmapを返す.
	 * 
	 * @param urlString ダウンロードするURL
	 * @return ダウンロードした画像を変換したBitmap
	 * @throws IOException
	 */
	public static Bitmap getBitmap(String urlString) throws IOException {
		URL url = new URL(urlString);
		
		InputStream is = null;
		try {
			is = url.openStream();
			// decodeStream returns null when the bytes are not a decodable image, so callers may
			// get null rather than an exception.
			return BitmapFactory.decodeStream(is);
		} finally {
			if ( is != null ) {
				is.close();
			}
		}
	}
}
