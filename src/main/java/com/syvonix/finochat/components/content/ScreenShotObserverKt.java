/*
 * Ties screenshot detection to an activity: an image-content observer hands each reported
 * screenshot's path and file name to block. A lifecycle observer registers it on create and
 * unregisters it on destroy, so notifications arrive only while the activity lives.
 */
package com.syvonix.finochat.components.content;

import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * 截屏监听
 */
public final class ScreenShotObserverKt {
    public static final void onScreenShot(@NotNull final AppCompatActivity activity, @NotNull final Function2<? super String, ? super String, Unit> block) {
        Intrinsics.checkParameterIsNotNull(activity, "$this$onScreenShot");
        Intrinsics.checkParameterIsNotNull(block, "block");
        // The subclass only relays each onScreenShot call to block with the same two strings.
        final ScreenShotContentObserver observer = new ScreenShotContentObserver(activity, null, 2, null) {

            @Override
            protected void onScreenShot(@NotNull String path, @NotNull String fileName) {
                Intrinsics.checkParameterIsNotNull(path, "path");
                Intrinsics.checkParameterIsNotNull(fileName, "fileName");
                block.invoke(path, fileName);
            }
        };

        activity.getLifecycle().addObserver(new MyLifeCycleObserver() {

            @Override
            public void onDestroy() {
                // Unregistering here stops the resolver from holding the observer, which
                // references the activity, after destruction.
                activity.getContentResolver().unregisterContentObserver(observer);
            }

            @Override
            public void onCreate() {
                // The registration time is set before registering, so it is already in place when
                // the first change notification arrives.
                observer.setRegisterTime(System.currentTimeMillis());
                // Passing true also reports changes to descendant URIs under the images
                // collection, such as a single newly added image.
                activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
            }
        });
    }
}
