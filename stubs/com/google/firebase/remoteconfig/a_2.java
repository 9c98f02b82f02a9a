// Stand-in for Firebase Remote Config (the name the code calls): serves files/remote_config.json; the fetch fails without it.
package com.google.firebase.remoteconfig;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class a_2 {
    private static a_2 instance;

    private final Context context;
    private JSONObject values = new JSONObject();

    private a_2(Context context) {
        this.context = context;
    }

    /** getInstance */
    public static a_2 i() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.context != context) instance = new a_2(context);
        return instance;
    }

    /** fetchAndActivate */
    public Task<Boolean> g() {
        try {
            File file = new File(context.getFilesDir(), "remote_config.json");
            values = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            return Tasks.forResult(true);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** getString */
    public String l(String key) {
        return values.optString(key, "");
    }

    /** getBoolean */
    public boolean h(String key) {
        return values.optBoolean(key, false);
    }

    /** getLong */
    public long k(String key) {
        return values.optLong(key, 0);
    }
}
