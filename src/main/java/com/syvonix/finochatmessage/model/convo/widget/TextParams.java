package com.syvonix.finochatmessage.model.convo.widget;

/**
 * Sends value as a text message.
 */
public class TextParams extends ButtonParams {
    public String value;
}
