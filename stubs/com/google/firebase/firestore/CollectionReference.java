// Stand-in for Firebase Firestore's CollectionReference: a JSON file holding one document per line.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Map;
import java.util.UUID;

public class CollectionReference {
    private final File file;

    CollectionReference(File file) {
        this.file = file;
    }

    /** The document gets a new id; a server timestamp becomes the current time. */
    public Task<DocumentReference> add(Map<String, Object> data) {
        try {
            String id = UUID.randomUUID().toString();
            JSONObject document = new JSONObject().put("id", id);
            for (Map.Entry<String, Object> field : data.entrySet()) {
                Object value = field.getValue() instanceof FieldValue ? System.currentTimeMillis() : field.getValue();
                document.put(field.getKey(), value);
            }
            file.getParentFile().mkdirs();
            try (Writer writer = new FileWriter(file, true)) {
                writer.write(document + "\n");
            }
            return Tasks.forResult(new DocumentReference(id));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
