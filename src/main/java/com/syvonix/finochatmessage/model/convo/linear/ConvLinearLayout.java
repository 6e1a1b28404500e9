package com.syvonix.finochatmessage.model.convo.linear;

import com.syvonix.finochatmessage.model.convo.models.ConvoLayout;

/**
 * Widgets one under another.
 */
public class ConvLinearLayout extends ConvoLayout {
    public LinearLayoutParams params;
}
