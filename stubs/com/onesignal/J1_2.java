// Stand-in for OneSignal (the name the code calls): the device never registers, so it has no user id and tags go nowhere.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class J1_2 {
    private static DeviceState deviceState;

    /** initWithContext */
    public static void L0(Context context) {
        deviceState = new DeviceState();
    }

    /** setAppId */
    public static void B1(String appId) {
    }

    /** getDeviceState; null before initWithContext */
    public static DeviceState W() {
        return deviceState;
    }

    /** sendTags */
    public static void z1(JSONObject tags) {
    }

    public static class DeviceState {
        /** getUserId */
        public String a() {
            return null;
        }
    }
}
