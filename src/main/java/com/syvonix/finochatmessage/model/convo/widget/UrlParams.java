package com.syvonix.finochatmessage.model.convo.widget;

/**
 * Opens the url in value.
 */
public class UrlParams extends ButtonParams {
    public String value;
}
