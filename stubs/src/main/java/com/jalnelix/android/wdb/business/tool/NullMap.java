// Stand-in for the host app's tracking map: a HashMap that does not keep null keys or values.
package com.jalnelix.android.wdb.business.tool;

import java.util.HashMap;

public class NullMap<K, V> extends HashMap<K, V> {
    public NullMap() {
    }

    public NullMap(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public V put(K key, V value) {
        if (key == null || value == null) {
            return get(key);
        }
        return super.put(key, value);
    }
}
