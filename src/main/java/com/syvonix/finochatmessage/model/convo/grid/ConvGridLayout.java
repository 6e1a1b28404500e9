package com.syvonix.finochatmessage.model.convo.grid;

import com.syvonix.finochatmessage.model.convo.models.ConvoLayout;
import com.syvonix.finochatmessage.model.convo.widget.BaseWidget;

import java.util.List;

/**
 * Rows of widgets.
 */
public class ConvGridLayout extends ConvoLayout {
    public GridLayoutParams params;

    public static class GridLayoutParams {
        public List<List<BaseWidget>> widgets;
    }
}
