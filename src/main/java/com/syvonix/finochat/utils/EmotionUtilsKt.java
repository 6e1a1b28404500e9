package com.syvonix.finochat.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.syvonix.finochat.repository.Preferences;
import com.syvonix.finochat.sdkcommon.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import m.k.a.c;

import org.jetbrains.annotations.NotNull;

import sj.keyboard.widget.EmoticonPageView;
import sj.keyboard.widget.EmoticonsEditText;

import w.a.a.b;
import w.a.d.a;

public final class EmotionUtilsKt {

    @NotNull
    public static final b initEmotionKeyboard(@NotNull final EmoticonsEditText editText) {
        // Loaded once per keyboard; each push below changes this list and writes it back to
        // preferences.
        final LinkedList<String> recentEmotions = new LinkedList<String>(Preferences.INSTANCE.getRecentEmotions());
        // Moves the emoji to the front of the recent list, keeping at most 20 entries.
        class PushEmotion {
            public final void invoke(@NotNull String emoji) {
                recentEmotions.remove(emoji);
                recentEmotions.add(0, emoji);
                if (recentEmotions.size() > 20) {
                    recentEmotions.removeLast();
                }

                Preferences.INSTANCE.setRecentEmotions(recentEmotions);
            }
        }

        final PushEmotion pushEmotion = new PushEmotion();
        final a emoticonDisplayListener = new a<Object>() {
            @Override
            public final void onBindView(int position, ViewGroup parent, w.a.a.a.a_2 viewHolder, Object item, final boolean isDelBtn) {
                // Items that are not Strings become null. A null item that is not the delete
                // button leaves the view untouched.
                final String emojiBean = (String)(item instanceof String?item:null);
                if (emojiBean != null || isDelBtn) {
                    viewHolder.b.setBackgroundResource(c.selector_emoticon);
                    // The value is 0xFF000000, which is opaque black.
                    viewHolder.c.setTextColor(-16777216);
                    TextView emotionText;
                    if (isDelBtn) {
                        emotionText = viewHolder.c;
                        emotionText.setBackgroundResource(R.drawable.icon_del);
                    } else {
                        emotionText = viewHolder.c;
                        emotionText.setText(emojiBean);
                    }

                    viewHolder.a.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            if (isDelBtn) {
                                // The delete button goes to the edit text as a key-down event, so
                                // the editor's own key handling does the removal.
                                KeyEvent keyEvent = new KeyEvent(0, 67);
                                editText.onKeyDown(67, keyEvent);
                            } else if (TextUtils.isEmpty(emojiBean)) {
                                return;
                            } else {
                                // The emoji goes in at the selection start, and only inserted
                                // emojis are recorded as recent.
                                int index = editText.getSelectionStart();
                                Editable editable = editText.getText();
                                editable.insert(index, emojiBean);
                                if (emojiBean == null) {
                                    throw new NullPointerException();
                                }

                                pushEmotion.invoke(emojiBean);
                            }
                        }
                    });
                }
            }
        };
        final w.a.d.c pageViewInstantiator = new w.a.d.c<w.a.b.a<?>>() {
            @Override
            public final View instantiateItem(ViewGroup viewGroup, int position, w.a.b.a<?> pageEntity) {
                // A page view and its adapter are built only on the first call for an entity.
                // Later calls return what the entity already holds.
                if (pageEntity.a() == null) {
                    Context context = viewGroup.getContext();
                    EmoticonPageView pageView = new EmoticonPageView(context);
                    pageView.setNumColumns(pageEntity.e());
                    pageEntity.a(pageView);

                    try {
                        w.a.a.a adapter = new w.a.a.a(viewGroup.getContext(), pageEntity);
                        adapter.a(emoticonDisplayListener);
                        GridView emoticonsGridView = pageView.getEmoticonsGridView();
                        emoticonsGridView.setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return pageEntity.a();
            }
        };
        b emoticonsKeyboard = new b();
        Map emojiMap;
        // The recent group appears only if the list was non-empty when the keyboard was built.
        if (!recentEmotions.isEmpty()) {
            // Recent emotions come first, followed by the built-in emoji groups.
            LinkedHashMap recentFirst = new LinkedHashMap();
            recentFirst.put("emoji_recent", recentEmotions);
            recentFirst.putAll(w.a.c.a.a());
            emojiMap = recentFirst;
        } else {
            emojiMap = w.a.c.a.a();
        }

        Iterator iterator = emojiMap.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry pair = (Map.Entry)iterator.next();
            String key = (String)pair.getKey();
            List emojis = (List)pair.getValue();
            // Each page set gets a copy, so emojis pushed later show up only after the keyboard is
            // rebuilt.
            ArrayList emojiList = new ArrayList(emojis);
            w.a.b.b.a pageSetEntity = new w.a.b.b.a();
            pageSetEntity.b(3);
            pageSetEntity.c(7);
            pageSetEntity.a(emojiList);
            pageSetEntity.a(emojiList.size() > 20);
            pageSetEntity.a(pageViewInstantiator);
            pageSetEntity.a(w.a.b.a.a_2.LAST);
            // Each group key is turned into a drawable URI for its page set.
            pageSetEntity.a(w.a.e.b.a.a_2.DRAWABLE.toUri(key));
            pageSetEntity.a(R.color.emoji_tint_color);
            emoticonsKeyboard.a(pageSetEntity.a());
        }

        return emoticonsKeyboard;
    }
}
