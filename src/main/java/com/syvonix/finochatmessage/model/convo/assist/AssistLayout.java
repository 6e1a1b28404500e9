package com.syvonix.finochatmessage.model.convo.assist;

import com.syvonix.finochatmessage.model.convo.models.ConvoLayout;

import java.util.List;

/**
 * Quick-query items shown in the assist bar above the keyboard.
 */
public class AssistLayout extends ConvoLayout {
    public AssistLayoutParams params;

    public static class AssistLayoutParams {
        public List<AssistItem> items;
    }
}
