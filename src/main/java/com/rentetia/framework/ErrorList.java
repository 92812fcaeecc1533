/*
 * Collects validation messages as field and message pairs; a field may appear more than once, as
 * when edit reports two Staff messages.
 */
package com.rentetia.framework;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

/**
 * Messages, each with the field it is about (its key), in the order they were added.
 */
public class ErrorList extends ArrayList<Map.Entry<String, String>> {

    private static final long serialVersionUID = 1L;

    public void addError(String field, String message) {
        add(new AbstractMap.SimpleEntry<String, String>(field, message));
    }
}
