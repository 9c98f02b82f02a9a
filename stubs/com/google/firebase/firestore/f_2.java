// Stand-in for Firebase Firestore's FieldValue (the name the code calls).
package com.google.firebase.firestore;

public class f_2 {
    private f_2() {}

    /** serverTimestamp */
    public static f_2 b() {
        return new f_2();
    }
}
