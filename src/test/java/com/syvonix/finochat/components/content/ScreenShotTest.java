package com.syvonix.finochat.components.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotTest {

    /** The device's image store: its newest image is the last one put in. */
    public static class Images extends ContentProvider {
        static String[] newest;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (newest != null) {
                cursor.addRow(new Object[]{newest[0], newest[1], System.currentTimeMillis() / 1000});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void added(AppCompatActivity activity, String path, String name) {
        Images.newest = new String[]{path, name};
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A screenshot taken while the screen is open is reported once; other images and a closed screen are not. */
    @Test
    public void reportsScreenshotsWhileTheScreenLives() {
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).create();
        AppCompatActivity activity = controller.get();
        List<String> shots = new ArrayList<>();
        ScreenShotObserverKt.onScreenShot(activity, (path, name) -> {
            shots.add(name);
            return Unit.INSTANCE;
        });

        added(activity, "/sdcard/DCIM/Camera/IMG_1.jpg", "IMG_1.jpg");
        added(activity, "/sdcard/Pictures/Screenshots/Screenshot_2.png", "Screenshot_2.png");
        added(activity, "/sdcard/Pictures/Screenshots/Screenshot_2.png", "Screenshot_2.png");
        assertEquals(Arrays.asList("Screenshot_2.png"), shots);

        controller.start().resume().pause().stop().destroy();
        added(activity, "/sdcard/Pictures/Screenshots/Screenshot_3.png", "Screenshot_3.png");
        assertEquals(Arrays.asList("Screenshot_2.png"), shots);
    }
}
