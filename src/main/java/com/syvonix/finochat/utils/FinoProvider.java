package com.syvonix.finochat.utils;

import i.g.d.c;

/**
 * This class declares no members; all behaviour comes from the class it extends.
 */
public final class FinoProvider extends c {}
