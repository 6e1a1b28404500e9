package com.syvonix.finochatmessage.model.convo.widget;

public class ConvRadioButton extends BaseWidget {
    public String title;
    public RadioButtonParams params;
}
