/*
 * In-memory registry of extension menus and a contacts group order, exposed as an ARouter service.
 * Menu lists and their selection listeners sit in two maps keyed by the same area name ("mine",
 * "contacts", "personDetail", "roomDetail", "room"). Each register call writes both maps, and a
 * later register for the same area replaces the earlier pair. The list getters for mine, person
 * detail, room detail and room return an empty list when nothing is stored, while the contacts
 * list getter and every listener getter can return null.
 */
package com.syvonix.finchat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finochat.router.RouterMap;
import android.content.Context;

import com.syvonix.finochat.sdk.IPluginManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Route(path = RouterMap.FINCHAT_PLIGIN_MANAGER)
public final class PluginManagerImpl implements IPluginManager {
    /**
     * The capacity of 4 matches the cap enforced in setContactsGroupOrder.
     */
    private final ArrayList<String> contactsGroupOrder = new ArrayList(4);
    /**
     * Both maps share the same area keys, and a key may hold null after clearMineExtMenu or a
     * register call given null arguments.
     */
    private final Map<String, MenuSelectListener> menuSelectListeners = new LinkedHashMap();
    private final Map<String, List<MenuItem>> menuItems = new LinkedHashMap();

    public void clearMineExtMenu() {
        // Null is stored rather than the keys being removed. getMineMenuItems turns this into an
        // empty list, and getMineMenuSelectListener returns null.
        this.menuItems.put("mine", null);
        this.menuSelectListeners.put("mine", null);
    }

    @NotNull
    public ArrayList<String> getContactsGroupOrder() {
        // Returns the live list, so changes made through it bypass the size and duplicate checks
        // in setContactsGroupOrder.
        return this.contactsGroupOrder;
    }

    @Nullable
    public List<MenuItem> getContactsMenuItems() {
        // Unlike the other list getters, this one has no empty-list fallback, so callers must
        // handle null.
        return (List) this.menuItems.get("contacts");
    }

    @Nullable
    public MenuSelectListener getContactsMenuSelectListener() {
        return (MenuSelectListener) this.menuSelectListeners.get("contacts");
    }

    @NotNull
    public List<MenuItem> getMineMenuItems() {
        List<MenuItem> list = (List) this.menuItems.get("mine");
        if (list == null) {
            list = CollectionsKt.emptyList();
        }
        return list;
    }

    @Nullable
    public MenuSelectListener getMineMenuSelectListener() {
        return (MenuSelectListener) this.menuSelectListeners.get("mine");
    }

    @NotNull
    public List<MenuItem> getPersonDetailOptionMenuItems() {
        List<MenuItem> list = (List) this.menuItems.get("personDetail");
        if (list == null) {
            list = CollectionsKt.emptyList();
        }
        return list;
    }

    @Nullable
    public MenuSelectListener getPersonDetailOptionMenuSelectListener() {
        return (MenuSelectListener) this.menuSelectListeners.get("personDetail");
    }

    @NotNull
    public List<MenuItem> getRoomDetailMenuItems() {
        List<MenuItem> list = (List) this.menuItems.get("roomDetail");
        if (list == null) {
            list = CollectionsKt.emptyList();
        }
        return list;
    }

    @Nullable
    public MenuSelectListener getRoomDetailMenuSelectListener() {
        return (MenuSelectListener) this.menuSelectListeners.get("roomDetail");
    }

    @NotNull
    public List<MenuItem> getRoomMenuItems() {
        List<MenuItem> list = (List) this.menuItems.get("room");
        if (list == null) {
            list = CollectionsKt.emptyList();
        }
        return list;
    }

    @Nullable
    public MenuSelectListener getRoomMenuSelectListener() {
        return (MenuSelectListener) this.menuSelectListeners.get("room");
    }

    /**
     * Nothing to set up, since all state is created with the instance.
     */
    public void init(@Nullable Context context) {
    }

    public void registerContactsMenu(@NotNull List<MenuItem> menuItems, @NotNull MenuSelectListener listener) {
        this.menuItems.put("contacts", menuItems);
        this.menuSelectListeners.put("contacts", listener);
    }

    public void registerMineMenu(@NotNull List<MenuItem> menuItems, @NotNull MenuSelectListener listener) {
        this.menuItems.put("mine", menuItems);
        this.menuSelectListeners.put("mine", listener);
    }

    /**
     * Arguments are stored as given, and a null list later reads back as an empty list.
     */
    public void registerPersonDetailOptionMenu(@Nullable List<MenuItem> list, @Nullable MenuSelectListener menuSelectListener) {
        this.menuItems.put("personDetail", list);
        this.menuSelectListeners.put("personDetail", menuSelectListener);
    }

    public void registerRoomDetailMenu(@Nullable List<MenuItem> list, @Nullable MenuSelectListener menuSelectListener) {
        this.menuItems.put("roomDetail", list);
        this.menuSelectListeners.put("roomDetail", menuSelectListener);
    }

    public void registerRoomMenu(@NotNull List<MenuItem> menuItems, @NotNull MenuSelectListener listener) {
        this.menuItems.put("room", menuItems);
        this.menuSelectListeners.put("room", listener);
    }

    /**
     * Keeps at most four distinct names in first-added order. For example, adding A, B, A, C, D, E
     * yields [A, B, C, D]: the repeated A and the fifth name E are ignored without any signal.
     */
    public void setContactsGroupOrder(@NotNull String groupName) {
        if (this.contactsGroupOrder.size() != 4 && !this.contactsGroupOrder.contains(groupName)) {
            this.contactsGroupOrder.add(groupName);
        }
    }
}
