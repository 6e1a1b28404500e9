package org.gallarel.androidsdk.util;

import android.content.Context;

import java.io.File;

/** Where the app keeps the files it makes. */
public class StorageHelper {
    /** The app's external files folder (the internal one when there is none), made if missing. */
    public static String createFileDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
