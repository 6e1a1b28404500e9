package com.syvonix.finochat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /** A saved bitmap is handed out as a content Uri of the app's FinoProvider that reads it back. */
    @Test
    public void savedBitmapIsSharedThroughFinoProvider() throws Exception {
        com.syvonix.finochatapp.AppStart.forgetFileProviderRoots();
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);

        File file = FileUtils.saveBitmap(new File(context.getCacheDir(), "qr/code.png"), bitmap, Bitmap.CompressFormat.PNG);
        assertNotNull(file);
        Uri uri = FileUtils.toContentUri(context, file);
        assertEquals("content://com.syvonix.finochatapp.fileprovider/cache/qr/code.png", uri.toString());
        assertEquals("image/png", FileUtils.getMimeType(context, uri));
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("code.png", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        Bitmap read = BitmapFactory.decodeFile(file.getPath());
        assertEquals(4, read.getWidth());
        assertEquals(Color.RED, read.getPixel(3, 2));
    }

    /** Copies land under the given name; a missing source gives null, as the callers check. */
    @Test
    public void copiesAndTextFiles() {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File source = new File(dir, "staffs");
        FileUtils.saveDataToFile(source, "[{\"id\":\"张三\"}]");
        File copy = FileUtils.saveFileTo(source, new File(dir, "Download"), "copy.json");
        assertEquals("[{\"id\":\"张三\"}]", FileUtils.getDataFromFile(copy));
        assertEquals(source.length(), FileUtils.getFolderSize(new File(dir, "Download")));
        assertEquals("", FileUtils.getDataFromFile(new File(dir, "none")));
        assertNull(FileUtils.saveFileTo(new File(dir, "none"), dir, "x"));
    }
}
