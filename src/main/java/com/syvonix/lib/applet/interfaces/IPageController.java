/*
 * Stores integer values or arrays under a key and hash, looks up keys by two page paths, and
 * supports reset, flush and close.
 */
package com.syvonix.lib.applet.interfaces;

public interface IPageController {

    void reset();

    void putIntValue(String key, String hash, int depth);

    void clear2();

    void putIntArray(String key, String hash, int[] depthArray);

    boolean hasKey(String originalPagePath, String pagePath);

    void flush();

    void close();
}
