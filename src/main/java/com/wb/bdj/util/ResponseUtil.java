package com.wb.bdj.util;

import com.wb.xml.HttpResponse;

import java.util.List;

public class ResponseUtil {

    /** A value of a response element: its attribute of that name, else the text of its child element of that name. */
    public static String getValue(HttpResponse response, String key) {
        String value = response.getAttribute(key);
        if (value == null) {
            List children = response.getChildren(key);
            value = children.isEmpty() ? null : ((HttpResponse) children.get(0)).getText(0);
        }
        return value;
    }
}
