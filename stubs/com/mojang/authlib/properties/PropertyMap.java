// Stand-in for authlib's PropertyMap: profile properties, several per name, in insertion order.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyMap {
    private final Map<String, List<Property>> byName = new LinkedHashMap<>();

    public boolean put(String name, Property property) {
        // Keeps duplicates, unlike authlib's set-based map.
        return byName.computeIfAbsent(name, k -> new ArrayList<>()).add(property);
    }

    public Collection<Property> get(String name) {
        return byName.getOrDefault(name, List.of());
    }
}
