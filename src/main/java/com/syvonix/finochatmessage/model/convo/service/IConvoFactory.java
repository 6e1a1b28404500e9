package com.syvonix.finochatmessage.model.convo.service;

/**
 * The convo message factory's type (ConvoLayoutFactory).
 */
public abstract class IConvoFactory {
}
