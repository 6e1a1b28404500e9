/*
 * Declares an ARouter-provided registry of host-defined menus for contacts, rooms, person details,
 * room details and the mine tab. Each register method takes a MenuItem list together with one
 * MenuSelectListener, and the matching getters return that list and listener. On selection, a
 * listener receives the Context, the chosen item and a data map. Contacts also get a group order,
 * set one name per call and read back as a list. clearMineExtMenu is declared only for the mine
 * menu.
 */
package com.syvonix.finochat.sdk;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.List;
import java.util.Map;

public interface IPluginManager extends IProvider {

    /**
     * Shared group-name strings, implicitly public static final.
     */
    String GROUP_FIX = "GroupFix";
    String GROUP_DYNAMIC = "GroupDynamic";
    String GROUP_INJECT = "GroupInject";
    String GROUP_CONTACT = "GroupContact";

    /**
     * Declared in an interface, so it is implicitly public and static. type holds one of the
     * MENU_TYPE_ constants. It stays MENU_TYPE_DEFAULT (0) when the three-argument constructor is
     * used, because that constructor leaves type alone.
     */
    class MenuItem {
        public static final int MENU_TYPE_DEFAULT = 0;
        public static final int MENU_TYPE_SINGLE_CHAT = 1;
        public static final int MENU_TYPE_GROUP_CHAT = 2;
        public int id;
        public int iconRes;
        public String name;
        public int type = MENU_TYPE_DEFAULT;

        /**
         * Arguments come in the order id, name, iconRes, type, which differs from the field
         * declaration order.
         */
        public MenuItem(int id, String name, int iconRes, int type) {
            this.id = id;
            this.name = name;
            this.iconRes = iconRes;
            this.type = type;
        }

        public MenuItem(int id, String name, int iconRes) {
            this.id = id;
            this.name = name;
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Ids given as constants. A custom item built with one of these ints holds the same id, so
         * comparing ids alone cannot tell them apart.
         */
        public static final int FILE_SPACE_DEFAULT_ID = 100;
        public static final int WALLET_ID = 101;
        public static final int AUTH_BIND = 102;
    }

    /**
     * Implicitly static; the data map's value type is left open as a wildcard.
     */
    interface MenuSelectListener {
        void onMenuSelect(Context context, MenuItem menuItem, Map<String, ?> data);
    }

    /**
     * 获取registerContactsMenu设置的菜单项
     */
    List<MenuItem> getContactsMenuItems();

    MenuSelectListener getContactsMenuSelectListener();

    List<String> getContactsGroupOrder();

    /**
     * 获取RegisterRoomMenu设置的菜单项
     */
    List<MenuItem> getRoomMenuItems();

    MenuSelectListener getRoomMenuSelectListener();

    /**
     * 获取registerPersonDetailOptionMenu设置的菜单项
     */
    List<MenuItem> getPersonDetailOptionMenuItems();

    MenuSelectListener getPersonDetailOptionMenuSelectListener();

    /**
     * 获取registerRoomDetailMenu设置的菜单项
     */
    List<MenuItem> getRoomDetailMenuItems();

    MenuSelectListener getRoomDetailMenuSelectListener();

    /**
     * 注册自定义聊天入口
     */
    void registerRoomMenu(List<MenuItem> list, MenuSelectListener menuSelectListener);

    /**
     * 注册自定义联系人菜单
     */
    void registerContactsMenu(List<MenuItem> list, MenuSelectListener menuSelectListener);

    /**
     * 注册自定义详情页菜单
     */
    void registerPersonDetailOptionMenu(List<MenuItem> list, MenuSelectListener menuSelectListener);

    /**
     * 注册自定义聊天内详情菜单
     */
    void registerRoomDetailMenu(List<MenuItem> list, MenuSelectListener menuSelectListener);

    /**
     * 获取菜单中tab菜单项
     */
    List<MenuItem> getMineMenuItems();

    MenuSelectListener getMineMenuSelectListener();

    /**
     * 注册自定义tab菜单栏
     */
    void registerMineMenu(List<MenuItem> list, MenuSelectListener menuSelectListener);

    /*
     *  注册自定义联系人分组
     */
    void setContactsGroupOrder(String groupName);


    void clearMineExtMenu();
}
