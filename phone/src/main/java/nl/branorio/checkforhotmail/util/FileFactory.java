package nl.branorio.checkforhotmail.util;

import android.content.Context;

import java.io.File;

/**
 * Files the app creates for picked content it copies (a content Uri without a file path).
 */
public class FileFactory {

    private FileFactory() {
    }

    /** A new, empty place for the named file in the app's cache (files/cache/picked/&lt;name&gt;). */
    public static File createFile(Context context, String name) {
        File dir = new File(context.getCacheDir(), "picked");
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        File file = new File(dir, name == null || name.isEmpty() ? "file" : name.replaceAll("[\\\\/:*?\"<>|]", "_"));
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
        return file;
    }
}
