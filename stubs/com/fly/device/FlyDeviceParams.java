/* Stand-in for the device-id library com.fly.device: the options of FlyDevice.initialize. */
package com.fly.device;

public class FlyDeviceParams {
}
