/*
 * Empty event class with no fields or methods.
 */
package com.syvonix.finochat.finocontacts.contact.tags.advanced.model;

public final class AdvancedModeNotify {
}
