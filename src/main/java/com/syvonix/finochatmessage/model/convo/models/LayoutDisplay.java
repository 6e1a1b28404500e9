package com.syvonix.finochatmessage.model.convo.models;

/**
 * How a layout shows: "inplace", "fixed" (above the keyboard) or "replace" (newest one only).
 */
public class LayoutDisplay {
    public String type;
}
