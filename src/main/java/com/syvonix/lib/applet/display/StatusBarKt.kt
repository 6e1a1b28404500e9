/*
 * Extensions on Activity that restyle the status and navigation bars through window flags and
 * decor view system UI flags, branching on API level. On Lollipop and later the bar colors are set
 * on the window directly. On KitKat, setStatusBarColor keeps the status bar translucent, paints a
 * view the height of the status bar inside the decor view, and then has the content's child
 * ViewGroups fit system windows so they are padded below it. The transparent and full-screen paths
 * share enableDisplayCutout, which lets content reach into the cutout on P and later. Each
 * systemUiVisibility assignment replaces the whole flag set instead of adding to it.
 */
@file:JvmName("StatusBarKt")

package com.syvonix.lib.applet.display

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.utils.ColorUtils

/**
 * Lays content out under a transparent status bar. On M and later it also asks for dark status bar
 * icons and the cutout area; on Lollipop it keeps the layout stable; below Lollipop it only sets
 * the translucent flag.
 */
internal fun Activity.setStatusBarTransparent() {
    window?.let { window ->
        val decorView = window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flags have to be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            // added, or the statusBarColor set below is not drawn.
            @Suppress("DEPRECATION")
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.WHITE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // LIGHT_STATUS_BAR gives dark icons for light content behind the bar; unlike the
                // pre-M branch, LAYOUT_STABLE is not part of this set.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                enableDisplayCutout()
            } else {
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }
}

/**
 * Hides the status bar with FLAG_FULLSCREEN and lets the decor view's content fill the whole
 * screen, including the cutout on P and later.
 */
internal fun Activity.switchToFullScreen(color: Int) {
    window?.let { window ->
        window.decorView.let { decorView ->
            enableDisplayCutout()

            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }
}

internal fun Activity.enableDisplayCutout() {
    // Cutout modes exist only from API 28, so earlier versions return without touching the window.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        return
    }
    // SHORT_EDGES lets the window draw into a cutout on the short edges of the screen.
    window?.attributes?.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
}

/**
 * Passes alpha 0; ColorUtils.getColor decides how the alpha combines with the color.
 */
internal fun Activity.setStatusBarColor(color: Int) {
    setStatusBarColor(color, 0)
}

internal fun Activity.setStatusBarColor(color: Int, alpha: Int) {
    window?.let { window ->
        val decorView = window.decorView as ViewGroup
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            @Suppress("DEPRECATION")
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ColorUtils.getColor(color, alpha)

            // Dark icons are requested only on M and later, and only when ColorUtils judges the
            // color light. Otherwise only LAYOUT_STABLE is set, which also drops any
            // LAYOUT_FULLSCREEN or light-status flag from earlier calls.
            if (ColorUtils.isLightColor(color) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            // A bar left by an earlier call is found by its id and recolored, so repeated calls
            // reuse one view instead of stacking new ones.
            val fakeStatusBarView = decorView.findViewById<View>(R.id.fake_status_bar_view)
            if (fakeStatusBarView != null) {
                if (fakeStatusBarView.visibility == View.GONE) {
                    fakeStatusBarView.visibility = View.VISIBLE
                }
                fakeStatusBarView.setBackgroundColor(ColorUtils.getColor(color, alpha))
            } else {
                // On the first call a view from createStatusBarView is added; it carries the id
                // that later calls look up.
                decorView.addView(createStatusBarView(color, alpha))
            }
            setRootView()
        }
    }
}

internal fun Activity.hideStatusBar() {
    // Replaces every system UI flag with FULLSCREEN alone, which drops the layout and light-status
    // flags set above.
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
}

internal fun Activity.showStatusBar() {
    // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears every system UI flag.
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
}

internal fun Activity.createStatusBarView(color: Int, alpha: Int): View? {
    val colorView = View(this)
    val params = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        ContextUtils.getStatusBarHeightInPixel(this)
    )
    colorView.layoutParams = params
    colorView.setBackgroundColor(ColorUtils.getColor(color, alpha))
    colorView.id = R.id.fake_status_bar_view
    return colorView
}

internal fun Activity.setRootView() {
    // Returns early when there is no content frame or it has no children.
    val content = findViewById<ViewGroup>(android.R.id.content) ?: return
    val count = content.childCount
    if (count < 1) {
        return
    }
    for (i in 0 until count) {
        val child = content.getChildAt(i)
        if (child is ViewGroup) {
            // Each child ViewGroup is padded by the system window insets, so it starts below the
            // status bar; clipToPadding keeps its drawing inside that padding.
            child.fitsSystemWindows = true
            child.clipToPadding = true
        }
    }
}
