/*
 * Contract for components that can be started, stopped and released.
 */
package com.syvonix.lib.applet.connection.log;

public interface Lifecycle {
    void start();
    void stop();
    void release();
}
