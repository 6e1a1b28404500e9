package com.syvonix.utility.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvonix.utility.utils.selectabletexthelper.OnSelectListener;
import com.syvonix.utility.utils.selectabletexthelper.SelectableTextHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SelectableTextHelperTest {

    /** A long press selects the text; the menu offers copy and the caller's items and reports the one taken. */
    @Test
    public void longPressSelectsAndTheMenuReportsTheItem() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TextView text = new TextView(activity);
        text.setText("hello 世界");
        activity.setContentView(text);
        List<String> taken = new ArrayList<>();
        new SelectableTextHelper.Builder(text)
                .setMenuTexts(Collections.singletonList("转发"))
                .setSelectListener(new OnSelectListener() {
                    @Override
                    public void onTextSelected(CharSequence content) {
                        taken.add("selected " + content);
                    }

                    @Override
                    public void onMenuSelected(String item, CharSequence content) {
                        taken.add(item + " " + content);
                    }
                })
                .build();

        assertTrue(text.performLongClick());
        Spanned spanned = (Spanned) text.getText();
        assertEquals(1, spanned.getSpans(0, spanned.length(), BackgroundColorSpan.class).length);
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout items = (LinearLayout) menu.getContentView();
        assertEquals("复制", ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(1).performClick();

        assertEquals(java.util.Arrays.asList("selected hello 世界", "转发 hello 世界"), taken);
        assertEquals(0, spanned.getSpans(0, spanned.length(), BackgroundColorSpan.class).length);
    }
}
