package com.syvonix.finochatmessage.model.convo.models;

/**
 * A notice shown in the room's notice bar.
 */
public class ConvSimpleLayout extends ConvoLayout {
    public SimpleLayoutParams params;
}
