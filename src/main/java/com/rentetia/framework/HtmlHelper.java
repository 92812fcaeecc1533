/*
 * Copies a request's parameters into a map of name to value; for a name sent more than once,
 * getParameter gives only its first value.
 */
package com.rentetia.framework;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class HtmlHelper {

    /** Each request parameter's (first) value by its name. */
    public static HashMap<String, String> RequestToMap(HttpServletRequest request) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String name : request.getParameterMap().keySet()) {
            map.put(name, request.getParameter(name));
        }
        return map;
    }
}
