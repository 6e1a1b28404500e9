/*
 * Hooks that follow an Android activity's lifecycle; activity results arrive together with an
 * ICallback for reporting the outcome.
 */
package com.syvonix.lib.applet.interfaces;

import android.content.Intent;

public interface ILifecycle {

    void onCreate();

    void onResume();

    void onPause();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data, ICallback callback);

    void onDestroy();
}
