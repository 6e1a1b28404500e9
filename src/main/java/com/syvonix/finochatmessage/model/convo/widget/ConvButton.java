package com.syvonix.finochatmessage.model.convo.widget;

/**
 * A button; its params subclass follows "action" (ButtonParamsDeserializer).
 */
public class ConvButton extends BaseWidget {
    public String title;
    /** Epoch milliseconds after which the button is disabled; null never expires. */
    public Long expiration;
    public ButtonParams params;
}
