package com.syvonix.utility.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceTest {

    /** attrColor gives the colour the current theme sets for an attribute. */
    @Test
    public void attrColorResolvesTheThemesColour() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light);
        assertEquals(ContextCompat.getColor(context, androidx.appcompat.R.color.accent_material_light),
                ResourceKt.attrColor(context, androidx.appcompat.R.attr.colorAccent));
    }
}
