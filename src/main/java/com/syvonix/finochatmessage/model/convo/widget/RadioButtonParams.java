package com.syvonix.finochatmessage.model.convo.widget;

public abstract class RadioButtonParams {
    public String action;
}
