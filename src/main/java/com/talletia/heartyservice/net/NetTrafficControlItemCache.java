/*
 * Keeps one shared, eagerly created map from package name to NetTrafficControlItem, where later
 * puts for the same name replace earlier ones.
 */
package com.talletia.heartyservice.net;

import java.util.Collection;
import java.util.HashMap;

public class NetTrafficControlItemCache {

    private static NetTrafficControlItemCache mInstance = new NetTrafficControlItemCache();

    private HashMap<String, NetTrafficControlItem> items = new HashMap<String, NetTrafficControlItem>();

    public static NetTrafficControlItemCache getInstance() {
        return mInstance;
    }

    public NetTrafficControlItem addItem(String pkname,
            NetTrafficControlItem item) {
        // Returns the item previously stored under that name, or null, as HashMap.put does.
        return items.put(pkname, item);
    }

    public NetTrafficControlItem removeItem(String pkname) {
        return items.remove(pkname);
    }

    public void clear() {
        items.clear();
    }

    public NetTrafficControlItem getItem(String pkname) {
        return items.get(pkname);
    }

    public int size() {
        return items.size();
    }

    /**
     * Returns a view backed by the map, so later adds and removes show through it.
     */
    public Collection<NetTrafficControlItem> values() {
        return items.values();
    }
}
