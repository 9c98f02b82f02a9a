package store;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object per token, kept in one file in the app's files folder. Each putObject stores a
 * value under its key and writes the whole file again, so a later value under the same key
 * replaces the earlier one.
 */
public class JsonStore {
    private static final Map<String, JsonStore> instances = new HashMap<>();

    private final File file;
    private final boolean optOut;

    private JsonStore(File file, boolean optOut) {
        this.file = file;
        this.optOut = optOut;
    }

    /**
     * One store per token for the life of the process; the flag of the first call for a token
     * holds. While optOut is true nothing is written.
     */
    public static synchronized JsonStore getInstance(Context context, String token, boolean optOut) {
        JsonStore store = instances.get(token);
        if (store == null) {
            store = new JsonStore(new File(context.getApplicationContext().getFilesDir(), "jsonstore_" + token + ".json"), optOut);
            instances.put(token, store);
        }
        return store;
    }

    public synchronized void putObject(String key, JSONObject value) throws IOException, JSONException {
        if (optOut) {
            return;
        }
        JSONObject root = new JSONObject();
        if (file.exists()) {
            byte[] data = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(data);
            }
            root = new JSONObject(new String(data, StandardCharsets.UTF_8));
        }
        root.put(key, value);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(root.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
