/*
 * Base activity that tints the status bar with a color supplied by the subclass, picks dark or
 * light status bar icons from that color's brightness, and turns the action bar home button into
 * back navigation.
 */
package com.syvonix.lib.applet.statusbar;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StatusBarActivity extends com.trello.rxlifecycle2.components.support.RxAppCompatActivity {

    /**
     * 子类需重写以提供状态栏颜色
     */
    public int getStatusBarColor() {
        // Subclasses must override this; the base version throws NullPointerException, which
        // onCreate would hit on API 21 and above.
        throw null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bar color is set only from API 21, and the icon flag only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarColor = getStatusBarColor();
            getWindow().setStatusBarColor(statusBarColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView;
                int flags;
                // A light color gets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR so icons are drawn dark; a
                // dark color gets LAYOUT_STABLE, which also clears the light flag because
                // setSystemUiVisibility replaces all flags.
                if (isLightColor(statusBarColor)) {
                    decorView = getWindow().getDecorView();
                    flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    decorView = getWindow().getDecorView();
                    flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                }
                decorView.setSystemUiVisibility(flags);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        // android.R.id.home is the id of the action bar up button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isLightColor(int color) {
        // Weighted brightness using 0.299, 0.587 and 0.114: white gives darkness 0 and counts as
        // light, black gives 1, and pure red gives 1 - 76.245/255 ≈ 0.70, so red counts as dark.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.5;
    }
}
