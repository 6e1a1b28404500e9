package com.syvonix.finochat.components.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /** Granted permissions go through at once; the others are asked, and a refusal reaches refuseAny. */
    @Test
    @SuppressWarnings("deprecation")
    public void grantedRunsAtOnceAndARefusalIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<String> calls = new ArrayList<>();

        PermissionKt.checkPermissions(activity, new String[]{Manifest.permission.CAMERA}, () -> {
            calls.add("granted");
            return Unit.INSTANCE;
        }, null, a -> Unit.INSTANCE, () -> {
            calls.add("refused");
            return Unit.INSTANCE;
        });
        assertEquals(Arrays.asList("granted"), calls);
        assertEquals(true, PermissionKt.isPermissionGranted(activity, Manifest.permission.CAMERA));

        PermissionKt.checkPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, () -> {
            calls.add("granted");
            return Unit.INSTANCE;
        }, null, a -> Unit.INSTANCE, () -> {
            calls.add("refused");
            return Unit.INSTANCE;
        });
        // The system answers "denied" for the missing permission, which it may still ask again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        Fragment requester = activity.getFragmentManager().findFragmentByTag("RxPermissions");
        requester.onRequestPermissionsResult(42, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("granted", "refused"), calls);
    }

    /** A refusal the user ticked never to be asked again reaches denied, which leads to the settings. */
    @Test
    @SuppressWarnings("deprecation")
    public void aRefusalNeverToBeAskedAgainReachesDenied() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();

        PermissionKt.checkPermissions(activity, new String[]{Manifest.permission.CAMERA}, null, null, a -> {
            calls.add("denied");
            return Unit.INSTANCE;
        }, () -> {
            calls.add("refused");
            return Unit.INSTANCE;
        });
        // Denied with no rationale left to show: the system will not ask again.
        Fragment requester = activity.getFragmentManager().findFragmentByTag("RxPermissions");
        requester.onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("denied"), calls);
    }
}
