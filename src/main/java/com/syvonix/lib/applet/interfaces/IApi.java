/*
 * Declares the API names it handles and runs one with JSON parameters, plus inherited lifecycle
 * hooks.
 */
package com.syvonix.lib.applet.interfaces;

import org.json.JSONObject;

public interface IApi extends ILifecycle {

    String[] apis();

    void invoke(String event, JSONObject param, ICallback callback);
}
