/*
 * Reaches the navigation button of an AndroidX Toolbar through reflection, and sets a drawable as
 * that button's background.
 */
package com.syvonix.lib.applet.display;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import java.lang.reflect.Field;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class ToolbarUtils {
  @Nullable
  public static final ImageButton getNavigationButton(@NotNull Toolbar toolbar) {
    Intrinsics.checkParameterIsNotNull(toolbar, "$this$getNavigationButton");
    try {
      // Reads the private field by name. If the field does not exist, the exception is caught
      // below and null is returned.
      Field navBtnField = Toolbar.class.getDeclaredField("mNavButtonView");
      Intrinsics.checkExpressionValueIsNotNull(navBtnField, "Toolbar::class.java.getD\u2026edField(\"mNavButtonView\")");
      navBtnField.setAccessible(true);
      Object navButton = navBtnField.get(toolbar);
      // The field is null until a navigation button has been created, and the instanceof check
      // then gives null.
      return !(navButton instanceof ImageButton) ? null : (ImageButton)navButton;
    } catch (Exception e) {
      Log.e("View", "setNavigationButton", e);
      return null;
    }
  }

  public static final void setNavigationButtonBackground(@NotNull Toolbar toolbar, @Nullable Drawable navigationIcon) {
    Intrinsics.checkParameterIsNotNull(toolbar, "$this$setNavigationButton");
    ImageButton navibarButton = getNavigationButton(toolbar);
    if (navibarButton != null) {
      // The drawable becomes the button's background, and its icon is left as it was. Without a
      // button, nothing happens.
      navibarButton.setBackground(navigationIcon);
    }

  }
}
