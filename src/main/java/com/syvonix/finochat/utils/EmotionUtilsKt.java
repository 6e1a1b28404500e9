/*
 * Builds the page-set adapter for an emoji keyboard bound to one edit text. Recently used emoji
 * are loaded from Preferences into a list shared by the push helper and, when that list is
 * non-empty, placed before the built-in groups. Each group becomes one page set whose pages the
 * instantiator builds lazily, and the display listener binds each cell so that a tap inserts the
 * emoji at the cursor or sends a delete key. Inserting an emoji moves it to the front of the
 * recent list and saves the list.
 */
package com.syvonix.finochat.utils;

import android.content.Context;
import android.graphics.Color;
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

import org.jetbrains.annotations.NotNull;

import sj.keyboard.widget.EmoticonPageView;
import sj.keyboard.widget.EmoticonsEditText;

import sj.keyboard.adpater.EmoticonsAdapter;
import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.data.EmoticonPageSetEntity;
import sj.keyboard.emoji.EmojiData;
import sj.keyboard.interfaces.EmoticonDisplayListener;
import sj.keyboard.interfaces.PageViewInstantiateListener;
import sj.keyboard.utils.imageloader.ImageBase;

public final class EmotionUtilsKt {

    @NotNull
    public static final PageSetAdapter initEmotionKeyboard(@NotNull final EmoticonsEditText editText) {
        final LinkedList<String> recentEmotions = new LinkedList<String>(Preferences.INSTANCE.getRecentEmotions());
        // Moves the emoji to the front of the recent list, keeping at most 20 entries.
        class PushEmotion {
            /**
             * remove drops only the first equal entry, so the emoji ends up once at the front;
             * e.g. [A, B, C] with B gives [B, A, C]. When a new emoji makes the list 21 long, one
             * entry is dropped from the end.
             */
            public final void invoke(@NotNull String emoji) {
                recentEmotions.remove(emoji);
                recentEmotions.add(0, emoji);
                if (recentEmotions.size() > 20) {
                    recentEmotions.removeLast();
                }

                // The whole list is saved on every push, so the recent order survives a rebuild of
                // the keyboard.
                Preferences.INSTANCE.setRecentEmotions(recentEmotions);
            }
        }

        final PushEmotion pushEmotion = new PushEmotion();
        final EmoticonDisplayListener emoticonDisplayListener = new EmoticonDisplayListener<Object>() {
            @Override
            public final void onBindView(int position, ViewGroup parent, EmoticonsAdapter.ViewHolder viewHolder, Object item, final boolean isDelBtn) {
                // Items that are not strings give null; a cell with a null item that is not the
                // delete button is left unbound, with no click handler.
                final String emojiBean = (String)(item instanceof String?item:null);
                if (emojiBean != null || isDelBtn) {
                    viewHolder.ly_root.setBackgroundResource(com.keyboard.view.R.drawable.selector_emoticon);
                    viewHolder.iv_emoticon.setTextColor(Color.BLACK);
                    TextView emotionText;
                    // The delete cell shows only its icon background and no text.
                    if (isDelBtn) {
                        emotionText = viewHolder.iv_emoticon;
                        emotionText.setBackgroundResource(R.drawable.icon_del);
                    } else {
                        emotionText = viewHolder.iv_emoticon;
                        emotionText.setText(emojiBean);
                    }

                    viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            if (isDelBtn) {
                                // Action 0 and key code 67 are ACTION_DOWN and KEYCODE_DEL, so the
                                // edit text handles this as one backspace press.
                                KeyEvent keyEvent = new KeyEvent(0, 67);
                                editText.onKeyDown(67, keyEvent);
                            } else if (TextUtils.isEmpty(emojiBean)) {
                                return;
                            } else {
                                // The emoji is inserted at the selection start, leaving any
                                // selected text in place.
                                int index = editText.getSelectionStart();
                                Editable editable = editText.getText();
                                editable.insert(index, emojiBean);
                                if (emojiBean == null) {
                                    throw new NullPointerException();
                                }

                                // Only emoji that were inserted are pushed; an empty string
                                // returns above without being recorded.
                                pushEmotion.invoke(emojiBean);
                            }
                        }
                    });
                }
            }
        };
        final PageViewInstantiateListener pageViewInstantiator = new PageViewInstantiateListener<EmoticonPageEntity<?>>() {
            @Override
            public final View instantiateItem(ViewGroup viewGroup, int position, EmoticonPageEntity<?> pageEntity) {
                // The page view is built once and stored on the page entity; later calls for the
                // same page reuse it, so the adapter and listener are attached only once.
                if (pageEntity.getRootView() == null) {
                    Context context = viewGroup.getContext();
                    EmoticonPageView pageView = new EmoticonPageView(context);
                    // The page's row value is used as the column count, so setRow(7) below gives
                    // seven columns.
                    pageView.setNumColumns(pageEntity.getRow());
                    pageEntity.setRootView(pageView);

                    try {
                        EmoticonsAdapter adapter = new EmoticonsAdapter(viewGroup.getContext(), pageEntity);
                        adapter.setOnDisPlayListener(emoticonDisplayListener);
                        GridView emoticonsGridView = pageView.getEmoticonsGridView();
                        emoticonsGridView.setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return pageEntity.getRootView();
            }
        };
        PageSetAdapter emoticonsKeyboard = new PageSetAdapter();
        Map emojiMap;
        if (!recentEmotions.isEmpty()) {
            // Recent emotions come first, followed by the built-in emoji groups.
            LinkedHashMap recentFirst = new LinkedHashMap();
            recentFirst.put("emoji_recent", recentEmotions);
            recentFirst.putAll(EmojiData.getEmojiGroups());
            emojiMap = recentFirst;
        } else {
            emojiMap = EmojiData.getEmojiGroups();
        }

        Iterator iterator = emojiMap.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry pair = (Map.Entry)iterator.next();
            String key = (String)pair.getKey();
            List emojis = (List)pair.getValue();
            // Each group's list is copied, so the recent page shows a snapshot; emoji pushed while
            // this keyboard exists are saved but appear only after the keyboard is rebuilt.
            ArrayList emojiList = new ArrayList(emojis);
            EmoticonPageSetEntity.Builder pageSetEntity = new EmoticonPageSetEntity.Builder();
            pageSetEntity.setLine(3);
            pageSetEntity.setRow(7);
            pageSetEntity.setEmoticonList(emojiList);
            // The indicator is shown only for groups of more than 20 emoji: a group of 20 gives
            // false, a group of 21 gives true.
            pageSetEntity.setShowIndicator(emojiList.size() > 20);
            pageSetEntity.setIPageViewInstantiateItem(pageViewInstantiator);
            pageSetEntity.setShowDelBtn(EmoticonPageEntity.DelBtnStatus.LAST);
            // The group key is turned into a drawable-scheme URI used as the group's icon.
            pageSetEntity.setIconUri(ImageBase.Scheme.DRAWABLE.toUri(key));
            pageSetEntity.setIconTint(R.color.emoji_tint_color);
            emoticonsKeyboard.add(pageSetEntity.build());
        }

        return emoticonsKeyboard;
    }
}
