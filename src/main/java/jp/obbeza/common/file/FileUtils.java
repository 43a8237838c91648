/*
 * Static helpers that create a file together with any missing parent folders.
 */
package jp.obbeza.common.file;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * 隠蔽。
     */
    private FileUtils() {
    }

    public static boolean createNewFile(File file) throws IOException {
        // A directory at the path gives false, and an existing file counts as success without
        // being touched.
        if (file.isDirectory()) {
            return false;
        }
        if (file.exists()) {
            return true;
        }
        // A path with no parent directory part has no folder to make.
        if (file.getParentFile() != null && !file.getParentFile().exists() && !mkdirs(file.getParentFile())) {
            return false;
        }

        return file.createNewFile();
    }

    public static boolean mkdirs(File file) {
        // An existing path, whether file or directory, counts as success.
        if (file.exists()) {
            return true;
        }
        return file.mkdirs();
    }
}
