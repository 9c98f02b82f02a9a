// Stand-in for OneSignal: the device never registers, so it has no user id and tags go nowhere.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {
    private static OSDeviceState deviceState;

    public static void initWithContext(Context context) {
        deviceState = new OSDeviceState();
    }

    public static void setAppId(String appId) {
    }

    /** Null before initWithContext. */
    public static OSDeviceState getDeviceState() {
        return deviceState;
    }

    public static void sendTags(JSONObject tags) {
    }
}
