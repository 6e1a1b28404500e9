package com.syvonix.finochatmessage.model.convo.widget;

import com.google.gson.JsonElement;

/**
 * Quick reply: sends the value (and payload) back to the bot.
 */
public class ReplyParams extends ButtonParams {
    public String value;
    public JsonElement payload;
    public Boolean hide;
}
