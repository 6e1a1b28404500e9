/*
 * Two-value enum naming the horizontal sides LEFT and RIGHT.
 */
package com.syvonix.finochat.modules.custom;

public enum Arrow {
    LEFT,
    RIGHT
}
