/* Stand-in for the Getui push SDK: a command's result and its data. */
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final String data;

    public GTCmdMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
