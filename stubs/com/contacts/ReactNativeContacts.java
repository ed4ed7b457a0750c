/*
 * Stand-in for a React Native package that this app only registers: like the stand-in of React
 * Native's main package, it adds no modules here.
 */
package com.contacts;

import com.facebook.react.shell.MainReactPackage;

public class ReactNativeContacts extends MainReactPackage {
}
