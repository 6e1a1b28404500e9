package com.syvonix.finochatmessage.model.convo.widget;

public abstract class ButtonParams {
    public String action;
}
