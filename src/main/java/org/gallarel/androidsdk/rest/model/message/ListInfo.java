package org.gallarel.androidsdk.rest.model.message;

import java.util.ArrayList;
import java.util.List;

public class ListInfo {
    public String title;
    public String url;
    public List<List<ListItem>> list;

    public ListInfo deepCopy() {
        ListInfo copy = new ListInfo();
        copy.title = title;
        copy.url = url;
        if (null != list) copy.list = new ArrayList<>(list);
        return copy;
    }
}
