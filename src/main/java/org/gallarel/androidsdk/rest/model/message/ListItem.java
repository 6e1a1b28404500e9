package org.gallarel.androidsdk.rest.model.message;

public class ListItem {
    public String value;
    public String color;
    public String subvalue;
    public String subcolor;
}
