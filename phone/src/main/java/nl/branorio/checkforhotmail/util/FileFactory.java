package nl.branorio.checkforhotmail.util;

import android.content.Context;

import java.io.File;

/**
 * Files the app makes for content it copies in: a picked or shared item that has no file path
 * of its own is copied to a file of its display name under the cache.
 */
public class FileFactory {

    private FileFactory() {
    }

    /** A file named name in a "shared" folder of the app's cache; the folder is made if needed. */
    public static File createFile(Context context, String name) {
        File dir = new File(context.getCacheDir(), "shared");
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        return new File(dir, name);
    }
}
