package com.syvonix.finochatmessage.model.convo.widget;

import java.util.List;

/**
 * Puts "/value payload..." into the input box.
 */
public class CommandParams extends ButtonParams {
    public String value;
    public List<String> payload;
}
