// Stand-in for Firebase Firestore: collections are files of added documents on this device.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseFirestore {
    private final File dir;

    private FirebaseFirestore(File dir) {
        this.dir = dir;
    }

    public static FirebaseFirestore getInstance() {
        return new FirebaseFirestore(new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firestore"));
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(new File(dir, collectionPath + ".json"));
    }
}
