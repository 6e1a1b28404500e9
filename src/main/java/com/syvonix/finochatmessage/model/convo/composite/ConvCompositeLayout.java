package com.syvonix.finochatmessage.model.convo.composite;

import com.syvonix.finochatmessage.model.convo.models.ConvoLayout;

import java.util.List;

/**
 * Layouts one under another.
 */
public class ConvCompositeLayout extends ConvoLayout {
    public CompositeLayoutParams params;

    public static class CompositeLayoutParams {
        public List<ConvoLayout> layouts;
    }
}
