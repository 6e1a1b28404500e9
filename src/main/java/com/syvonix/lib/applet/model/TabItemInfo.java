package com.syvonix.lib.applet.model;

/**
 * One item of the applet's tab bar (app.json's tabBar.list), with the bar's colours.
 */
public class TabItemInfo {
    public String pagePath;
    public String text;
    public String iconPath;
    public String selectedIconPath;
    public String color;
    public String selectedColor;
}
