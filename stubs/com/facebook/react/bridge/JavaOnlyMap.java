/* Stand-in for React Native (its bridge and JavaScript engine cannot run on a JVM). */
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A map as JavaScript hands it over, held in plain Java. Like the bridge's maps, a getter throws
 * when the key is missing.
 */
public class JavaOnlyMap extends LinkedHashMap<String, Object> implements WritableMap {
    /** Keys and values in turn. */
    public static JavaOnlyMap of(Object... keysAndValues) {
        JavaOnlyMap map = new JavaOnlyMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private Object value(String name) {
        if (!containsKey(name)) {
            throw new NoSuchKeyException(name);
        }
        return get(name);
    }

    @Override
    public boolean hasKey(String name) {
        return containsKey(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) value(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) value(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) value(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) value(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) value(name);
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public void putString(String key, String value) {
        put(key, value);
    }
}
