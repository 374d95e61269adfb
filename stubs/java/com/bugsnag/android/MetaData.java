// Stands in for Bugsnag's MetaData (com.bugsnag.android, v4 API): values grouped under tab names.
package com.bugsnag.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetaData {
    private final Map<String, Map<String, Object>> tabs = new LinkedHashMap<>();

    public void addToTab(String tabName, String key, Object value) {
        getTab(tabName).put(key, value);
    }

    public Map<String, Object> getTab(String tabName) {
        return tabs.computeIfAbsent(tabName, name -> new LinkedHashMap<>());
    }

    @Override
    public String toString() {
        return tabs.toString();
    }
}
