// Stand-in for the sync host: an asset of the host's repository, reduced to its custom
// properties (Strings or Lists of Strings, null allowed), kept in insertion order.
package com.bea.sync.repmodel.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AssetEntity {

    private final Map<String,Object> customProperties = new LinkedHashMap<String,Object>();

    public Object getCustomProperty(String key) {
        return customProperties.get(key);
    }

    public void addCustomProperty(String key, Object value) {
        customProperties.put(key, value);
    }

    public Map<String,Object> getCustomProperties() {
        return Collections.unmodifiableMap(customProperties);
    }
}
