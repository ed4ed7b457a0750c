/*
 * Stand-in for a React Native package that this app only registers: like the stand-in of React
 * Native's main package, it adds no modules here.
 */
package com.amaplocation;

import com.facebook.react.shell.MainReactPackage;

import java.util.Properties;

public class AMaplocationPackage extends MainReactPackage {
    public AMaplocationPackage(Properties config) {
    }
}
