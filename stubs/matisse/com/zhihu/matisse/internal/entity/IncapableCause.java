// Stand-in for Zhihu's Matisse picker (com.zhihu.android:matisse, not on Maven Central): why an
// item may not be chosen, and how the picker tells it (toast, dialog or nothing).
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
    public static final int TOAST = 0;
    public static final int DIALOG = 1;
    public static final int NONE = 2;

    private final int form;
    private final String message;

    public IncapableCause(int form, String message) {
        this.form = form;
        this.message = message;
    }

    public int getForm() {
        return form;
    }

    public String getMessage() {
        return message;
    }
}
