package com.syvonix.finochatmessage.model.convo.models;

/**
 * One layout of a convo message; "type" names the subclass (see ConvoLayoutDeserializer).
 */
public abstract class ConvoLayout {
    public String type;
    public String title;
    public LayoutDisplay display;
}
