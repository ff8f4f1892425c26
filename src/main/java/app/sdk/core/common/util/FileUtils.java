/*
 * Writes bytes into a folder under the external storage root, and reads a whole file back into a
 * byte array. A failed write is only logged through ErrorHelper, while a read returns null when
 * the path is not a regular file or an IOException occurs.
 */
package app.sdk.core.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Writes bytes to getRootPath()/dir/name, creating the folders.
     */
    public static void writeFile(Context context, byte[] bytes, String dir, String name) {
        File folder = new File(getRootPath(), dir);
        // The result of mkdirs is ignored. If the folder is still missing, FileOutputStream throws
        // and the error is logged below.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(bytes);
        } catch (IOException e) {
            ErrorHelper.logError("writeFile: " + e.getMessage());
        }
    }

    /**
     * The file's bytes, or null when it is missing or unreadable.
     */
    public static byte[] readFile(Context context, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        // The array is sized once from the file length, cast to int.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            int n;
            // A single read may return fewer bytes than asked for, so the loop advances off until
            // the array is full or read stops returning bytes.
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
