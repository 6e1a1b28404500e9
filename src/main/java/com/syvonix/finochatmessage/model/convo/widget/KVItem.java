package com.syvonix.finochatmessage.model.convo.widget;

/**
 * One key/value row of a "kvlist" widget, with optional colours.
 */
public class KVItem {
    public String key;
    public String value;
    public String kcolor;
    public String vcolor;
}
