/*
 * Holds two static lookup tables between search category display labels and type keys, several of
 * which match the type strings that result classes pass to BaseSearchResult. Both tables are built
 * once in the static initializer. The getters return the live maps, so a caller that mutates one
 * changes it for everyone and can leave the two tables out of step.
 */
package com.syvonix.finochat.finosearch.category;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class CategoryMaps {

    public static final CategoryMaps instance = new CategoryMaps();

    @NotNull
    private static final HashMap<String, String> labelToKey;
    @NotNull
    private static final HashMap<String, String> keyToLabel;

    private CategoryMaps() {
    }

    @NotNull
    public final HashMap<String, String> getLabelToKey() {
        return labelToKey;
    }

    @NotNull
    public final HashMap<String, String> getKeyToLabel() {
        return keyToLabel;
    }

    static {

        // Each of the nine entries here has its exact inverse in keyToLabel, so adding or renaming
        // a category means editing both maps together.
        labelToKey = new HashMap<String, String>() {
            {
                this.put("全部", "none");
                this.put("聊天记录", "message");
                this.put("通讯录", "contact");
                this.put("知识库", "knowledge_base");
                this.put("小程序", "applet");
                this.put("频道", "channel");
                this.put("网盘", "netdisk");
                this.put("群聊", "chat");

                // Keys are matched as exact strings, so mixed spellings such as shareDisk and
                // knowledge_base must be kept as written.
                this.put("共享盘", "shareDisk");
            }
        };

        keyToLabel = new HashMap<String, String>() {
            {
                this.put("none", "全部");
                this.put("message", "聊天记录");
                this.put("contact", "通讯录");
                this.put("knowledge_base", "知识库");
                this.put("applet", "小程序");
                this.put("channel", "频道");
                this.put("netdisk", "网盘");
                this.put("chat", "群聊");
                this.put("shareDisk", "共享盘");
            }
        };
    }
}
