package com.syvonix.finochat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's notification and plugin managers, found as the SDK finds them: by their interface
 * through ARouter's routes.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkProvidersTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // ARouter compares the installed versionName with its cache; the manifest names none yet.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        ARouter.init(app);
    }

    @Test
    public void notificationManagerHandsEventsToEachObserverOnce() {
        INotificationManager notifications = ARouter.getInstance().navigation(INotificationManager.class);
        List<String> heard = new ArrayList<>();
        INotificationManager.Observer order = (event, data) -> heard.add(event + " " + data.get("orderId"));
        // an observer that leaves while it is told does not stop the others being told
        INotificationManager.Observer once = new INotificationManager.Observer() {
            @Override
            public void onEvent(String event, java.util.Map<String, ?> data) {
                heard.add("once");
                notifications.removeObserver(event, this);
            }
        };
        notifications.addObserver(INotificationManager.EVENT_ORDER, once);
        notifications.addObserver(INotificationManager.EVENT_ORDER, order);
        notifications.addObserver(INotificationManager.EVENT_ORDER, order);
        notifications.notifyEvent(INotificationManager.EVENT_ORDER, Collections.singletonMap("orderId", "17"));
        notifications.notifyEvent(INotificationManager.EVENT_ORDER, Collections.singletonMap("orderId", "18"));
        assertEquals(Arrays.asList("once", "fino.order 17", "fino.order 18"), heard);

        notifications.removeObserver(INotificationManager.EVENT_ORDER, order);
        assertFalse(notifications.hasObserver(INotificationManager.EVENT_ORDER));
        // no observer for the key: nobody is told, nothing fails
        notifications.notifyEvent(INotificationManager.EVENT_REFRESH_CONTACTS, null);
        assertFalse(notifications.hasObserver(null));
    }

    @Test
    public void pluginManagerKeepsMenusAndTheFirstFourContactGroups() {
        IPluginManager plugins = ARouter.getInstance().navigation(IPluginManager.class);
        IPluginManager.MenuItem wallet = new IPluginManager.MenuItem(IPluginManager.MenuItem.WALLET_ID, "Wallet", 0);
        plugins.registerMineMenu(Collections.singletonList(wallet), (context, item, data) -> {
        });
        assertEquals("Wallet", plugins.getMineMenuItems().get(0).getName());
        plugins.clearMineExtMenu();
        assertTrue(plugins.getMineMenuItems().isEmpty());
        assertNull(plugins.getMineMenuSelectListener());
        // contacts has no menu of its own until one is registered; the other screens an empty one
        assertNull(plugins.getContactsMenuItems());
        assertTrue(plugins.getRoomDetailMenuItems().isEmpty());

        for (String group : Arrays.asList(IPluginManager.GROUP_FIX, IPluginManager.GROUP_DYNAMIC, IPluginManager.GROUP_FIX,
                IPluginManager.GROUP_INJECT, IPluginManager.GROUP_CONTACT, "GroupExtra")) {
            plugins.setContactsGroupOrder(group);
        }
        assertEquals(Arrays.asList(IPluginManager.GROUP_FIX, IPluginManager.GROUP_DYNAMIC, IPluginManager.GROUP_INJECT,
                IPluginManager.GROUP_CONTACT), plugins.getContactsGroupOrder());
    }
}
