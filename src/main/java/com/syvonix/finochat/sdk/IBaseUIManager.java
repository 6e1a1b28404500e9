package com.syvonix.finochat.sdk;

/**
 * Base of the chat UI manager; IChatUIManager declares the screens it opens.
 */
public interface IBaseUIManager {
}
