/*
 * Extends the base message with a layout and tests whether an id is a receiver: null receivers
 * give false, and an empty list matches any id.
 */
package com.syvonix.finochatmessage.model.convo.models;

import java.util.List;

import org.gallarel.androidsdk.rest.model.BaseConvoMessage;

public class ConvoMessage extends BaseConvoMessage {
    public ConvoLayout layout;


    public boolean isReceiver(String fcId) {
        List<String> receivers = this.receivers;
        return receivers != null && (receivers.isEmpty() || this.receivers.contains(fcId));
    }
}
