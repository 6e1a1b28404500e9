/*
 * Exists to ask for the location permissions on behalf of GrayVersionManager. onCreate hands the
 * request to PermissionUtils.checkPermissions. On a grant it asks the manager to locate again and
 * finishes; a refusal or disabled requests just finish, and a denial is passed to
 * PermissionUtils.onPermissionDenied. Each time the activity stops while the permissions are still
 * missing, a one-second timer brings its task back to the front.
 */
package com.syvonix.lib.applet.modules.grayversion;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.utils.PermissionUtils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Single;

import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RequestLocationPermissionsActivity extends com.trello.rxlifecycle2.components.support.RxAppCompatActivity {

    @SuppressLint("CheckResult")
    private void requestLocationPermissions() {
        // Nothing is scheduled once the activity is finishing or destroyed, or when the
        // permissions are already granted.
        if (!isFinishing() && !isDestroyed()) {
            if (PermissionUtils.isPermissionGranted(this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return;
            }

            // Bring the task back to the front after a short delay
            BringToFrontAction bringToFront = new BringToFrontAction(this);
            // Both outcomes of the timer run the same action, so the task is moved forward whether
            // the timer fires or reports an error.
            Single.timer(1000L, TimeUnit.MILLISECONDS)
                    .subscribe(new TimerSuccessConsumer(bringToFront), new TimerErrorConsumer(bringToFront));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FinAppTrace.d("LocationPermissions", "onCreate");
        PermissionUtils.checkPermissions(
                this,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        FinAppTrace.d("LocationPermissions", "granted");
                        // Retries the location request, which starts locating directly if
                        // PermissionUtils now reports the permissions as granted.
                        GrayVersionManager.INSTANCE.requestLocation();
                        finish();
                        return Unit.INSTANCE;
                    }
                },
                null,
                activity -> {
                    // The denial is passed on with this activity; unlike the other outcomes, this
                    // branch does not call finish itself.
                    PermissionUtils.onPermissionDenied(activity);
                    return Unit.INSTANCE;
                },
                () -> {
                    FinAppTrace.d("LocationPermissions", "refuseAny");
                    finish();
                    return Unit.INSTANCE;
                },
                () -> {
                    FinAppTrace.d("LocationPermissions", "disableRequestPermissions");
                    finish();
                    return Unit.INSTANCE;
                }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FinAppTrace.d("LocationPermissions", "onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        FinAppTrace.d("LocationPermissions", "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FinAppTrace.d("LocationPermissions", "onStop");
        // Schedules the bring-to-front timer from onStop, which runs when another screen fully
        // covers this one.
        requestLocationPermissions();
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        new Companion(null);
    }
}
