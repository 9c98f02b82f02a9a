// Stand-in for OneSignal's OSDeviceState: the device has no user id.
package com.onesignal;

public class OSDeviceState {
    OSDeviceState() {}

    public String getUserId() {
        return null;
    }
}
