/* Stand-in for React Native (its bridge and JavaScript engine cannot run on a JVM). */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
