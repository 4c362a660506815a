/*
 * Treats a resource name as a plain file path: opens it, checks that it can be opened, and deletes
 * a file or a directory tree.
 */
package com.wb.bdj.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileUtil {
    public FileUtil() {
    }

    public static InputStream openInputStream(String resName) throws FileNotFoundException {
        String resPath = resName;
        return new FileInputStream(resPath);
    }

    /**
     * Opens the file and closes it at once; any exception, not only a missing file, gives false.
     */
    public static boolean isReadable(String path) {
        try {
            InputStream is = openInputStream(path);
            is.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes children depth-first, then the path itself, and keeps going after a failure. The
     * result is false if a delete fails, an entry is not writable, or an exception is thrown. A
     * path that does not exist returns true. For a plain file listFiles returns null, so only the
     * file itself is deleted.
     */
    public static boolean deleteRecursively(String filePath) {
        boolean result = true;

        try {
            File file = new File(filePath);
            int i = 0;
            if (file.exists()) {
                for (File[] files = file.listFiles(); files != null && i < files.length; ++i) {
                    File current = files[i];
                    if (current.isDirectory()) {
                        result &= deleteRecursively(current.getAbsolutePath());
                    } else if (current.canWrite()) {
                        result &= current.delete();
                    } else {
                        result = false;
                    }
                }

                if (file.canWrite()) {
                    result &= file.delete();
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }
}
