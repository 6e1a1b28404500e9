/*
 * An empty final class with no members, holding no state or behavior.
 */
package com.syvonix.finochatmessage.chat.listener;

public final class PlaceholderOption {
}
