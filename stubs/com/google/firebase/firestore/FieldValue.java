// Stand-in for Firebase Firestore's FieldValue.
package com.google.firebase.firestore;

public class FieldValue {
    private FieldValue() {}

    public static FieldValue serverTimestamp() {
        return new FieldValue();
    }
}
