/* Stand-in for React Native (its bridge and JavaScript engine cannot run on a JVM). */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;

/** An array as JavaScript hands it over, held in plain Java. */
public class JavaOnlyArray extends ArrayList<Object> implements ReadableArray {
    public static JavaOnlyArray of(Object... values) {
        JavaOnlyArray array = new JavaOnlyArray();
        array.addAll(Arrays.asList(values));
        return array;
    }

    @Override
    public String getString(int index) {
        return (String) get(index);
    }
}
