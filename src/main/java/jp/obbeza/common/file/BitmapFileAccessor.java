package jp.obbeza.common.file;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * ビットマップファイルにアクセスする。
 */
public class BitmapFileAccessor {

    private final File file;

    /**
     * コンストラクタ。
     * 
     * @param file ビットマップファイル
     */
    public BitmapFileAccessor(File file) {
        this.file = file;
    }

    /**
     * ファイルを読み込む。
     * 
     * @return {@link Bitmap} ファイルが存在しないなど、ファイルが読み込めなかった場合、<code>null</code>。
     */
    public Bitmap load() {
        // decodeFile returns null rather than throwing when the file is missing or cannot be
        // decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * ビットマップを保存する。<br>
     * 品質<code>100</code>。
     * 
     * @param bitmap エンコードされるビットマップ
     * @return 保存に成功した場合、<code>true</code>
     * @throws IOException 保存時に何か問題があった場合
     */
    public boolean save(Bitmap bitmap) throws IOException {
        return save(bitmap, 100);
    }

    /**
     * ビットマップを保存する。<br>
     * 
     * @param bitmap エンコードされるビットマップ
     * @param quality 品質。圧縮されたビットマップの品質。<code>100</code>が最高。
     * @return 保存に成功した場合、<code>true</code>
     * @throws IOException 保存時に何か問題があった場合
     */
    public boolean save(Bitmap bitmap, int quality) throws IOException {

        if (!file.exists()) {
            // Creates missing parent directories first; the return value is ignored, and
            // FileOutputStream reports any failure as an IOException.
            FileUtils.createNewFile(file);
        }

        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so a failed compress can leave it empty
            // or partial.
            out = new BufferedOutputStream(new FileOutputStream(file));
            return bitmap.compress(getCompressFormat(), quality, out);
        } finally {
            if (null != out) {
                // Closing flushes the buffer; an IOException from close propagates even after
                // compress returned true.
                out.close();
            }
        }
    }

    /**
     * 保存するビットマップの形式を取得する。<br>
     * Bitmapの保存形式は、ファイル名の最後のピリオド(JAVAの正規表現)以降に基づく。 <table>
     * <tr>
     * <th>ファイル名</th>
     * <th>保存形式</th>
     * </tr>
     * <tr>
     * <td>yyyy</td>
     * <td>JPEG</td>
     * </tr>
     * <tr>
     * <td>yyyy.jpg</td>
     * <td>JPEG</td>
     * </tr>
     * <tr>
     * <td>yyyy.png</td>
     * <td>PNG</td>
     * </tr>
     * <tr>
     * <td>yyyy.*</td>
     * <td>JPEG</td>
     * </tr>
     * </table>
     * 
     * @return {@link CompressFormat}
     */
    public CompressFormat getCompressFormat() {
        CompressFormat result;
        // Splits on a literal period; only the last segment counts, e.g. "a.b.png" gives PNG and
        // "a.png.jpg" gives JPEG.
        String[] split = file.getName().split("\\.");
        // No period, or a name like "x." whose trailing empty segment split drops, falls back to
        // JPEG.
        if (split.length <= 1) {
            result = CompressFormat.JPEG;
        } else {
            String extension = split[split.length - 1];
            // Case-insensitive, so "PNG" and "png" both match; anything else, including "webp", is
            // saved as JPEG.
            if ("PNG".equalsIgnoreCase(extension)) {
                result = CompressFormat.PNG;
            } else {
                result = CompressFormat.JPEG;
            }
        }
        return result;
    }
}
