/*
 * Declares an interface with no members, so it can only serve as a type.
 */
package com.facebook.react.uimanager.p0;

public interface a {}
