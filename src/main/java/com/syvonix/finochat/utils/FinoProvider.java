/*
 * Declares a FileProvider subclass that adds nothing; all of its behavior is inherited.
 */
package com.syvonix.finochat.utils;

import androidx.core.content.FileProvider;

public final class FinoProvider extends FileProvider {}
