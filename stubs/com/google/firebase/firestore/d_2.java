// Stand-in for Firebase Firestore's DocumentReference (the name the code calls).
package com.google.firebase.firestore;

public class d_2 {
    private final String id;

    d_2(String id) {
        this.id = id;
    }

    /** getId */
    public String c() {
        return id;
    }
}
