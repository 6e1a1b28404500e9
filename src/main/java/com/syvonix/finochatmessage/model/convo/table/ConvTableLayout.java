package com.syvonix.finochatmessage.model.convo.table;

import com.syvonix.finochatmessage.model.convo.models.ConvoLayout;
import com.syvonix.finochatmessage.model.convo.widget.BaseWidget;

import java.util.List;

/**
 * Rows of widgets under an optional caption text.
 */
public class ConvTableLayout extends ConvoLayout {
    public TableLayoutParams params;

    public static class TableLayoutParams {
        public String text;
        public List<List<BaseWidget>> widgets;
    }
}
