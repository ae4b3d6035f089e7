package files;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * The file on disk that a task's stored attachment path names, or "" when it has none.
     */
    public static String getFilePath(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        return new File(path).getAbsolutePath();
    }
}
