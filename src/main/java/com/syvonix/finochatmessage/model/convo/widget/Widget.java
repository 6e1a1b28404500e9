/*
 * Concrete widget model that adds a title and a flat WidgetParams bag to the base type field, with
 * string constants naming widget kinds. WidgetParams has no logic and gathers every possible
 * parameter in one class.
 */
package com.syvonix.finochatmessage.model.convo.widget;

import java.util.List;

public class Widget extends BaseWidget {
    public static final String HEADER = "header";

    public static final String THUNMNAIL = "thumbnail";

    public static final String FOOTER = "footer";

    public static final String LINKTEXT = "linkText";

    public static final String HYPERTEXT = "hypertext";

    public static final String LINE = "line";
    public static final String ITEM = "item";

    public static final String KVList = "kvlist";


    public String title;
    public WidgetParams params;

    public static class WidgetParams {


        public String url;
        public String date;
        public List<KVItem> items;
        public String icon;
        /**
         * These are primitive ints, so width and height read 0 when never set, while the other
         * fields stay null.
         */
        public int width;
        public int height;
        public String action;
        public String title;
        public String href;
        public String color;
        public String id;
        public String mimetype;

    }

}
