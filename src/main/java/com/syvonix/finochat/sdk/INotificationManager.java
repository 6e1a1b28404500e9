/*
 * Declares an ARouter-provided event bus keyed by event name. Observers are added and removed per
 * event, and notifyEvent passes a name with a data map. Three event names are predefined as
 * constants.
 */
package com.syvonix.finochat.sdk;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.Map;

public interface INotificationManager extends IProvider {

    String EVENT_LOGOUT = "fino.logout";

    String EVENT_REFRESH_CONTACTS = "fino.refresh.contacts";

    String EVENT_ORDER = "fino.order";


    interface Observer {
        void onEvent(String event, Map<String, ?> data);
    }

    void notifyEvent(String event, Map<String, ?> data);

    void addObserver(String event, Observer observer);

    boolean hasObserver(String observer);

    void removeObserver(String event, Observer observer);

}
