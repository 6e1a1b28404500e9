package com.syvonix.finochat.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.syvonix.finochat.repository.Preferences;
import com.syvonix.finochatapp.AppStart;

import java.util.Collections;

import org.junit.Test;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.data.PageSetEntity;
import sj.keyboard.widget.EmoticonPageView;
import sj.keyboard.widget.EmoticonsEditText;

/** The emoji keyboard of the input boxes: a tap inserts at the cursor and becomes recent, delete removes. */
public class EmotionKeyboardTest extends AppStart {

    /** A cell of the keyboard's first page, built the way the pager builds the page. */
    private static View cell(PageSetAdapter keyboard, int position, FrameLayout parent) {
        EmoticonPageView page = (EmoticonPageView) keyboard.getPageEntity(0).instantiateItem(parent, 0, null);
        GridView grid = page.getEmoticonsGridView();
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void emojiGoesInAtTheCursorAndLeadsTheRecentGroupNextTime() throws Exception {
        start("appType", "STAFF", "isFirstUse", false);
        EmoticonsEditText edit = new EmoticonsEditText(app);
        edit.setText("ab");
        edit.setSelection(1);
        FrameLayout parent = new FrameLayout(app);

        PageSetAdapter keyboard = EmotionUtilsKt.initEmotionKeyboard(edit);
        PageSetEntity<?> first = keyboard.getPageSetEntityList().get(0);
        assertEquals("drawable://emoji_smileys", first.getIconUri());
        click(cell(keyboard, 0, parent));
        String emoji = "\uD83D\uDE00";
        assertEquals("a" + emoji + "b", edit.getText().toString());
        assertEquals(Collections.singletonList(emoji), Preferences.INSTANCE.getRecentEmotions());

        // 3 lines of 7: the delete button takes the last cell.
        edit.setSelection(edit.getText().length());
        click(cell(keyboard, 20, parent));
        assertEquals("a" + emoji, edit.getText().toString());

        PageSetAdapter again = EmotionUtilsKt.initEmotionKeyboard(edit);
        assertEquals("drawable://emoji_recent", again.getPageSetEntityList().get(0).getIconUri());
        assertEquals(Collections.singletonList(emoji), ((EmoticonPageEntity<?>) again.getPageEntity(0)).getEmoticonList());
    }
}
