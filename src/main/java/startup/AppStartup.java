package startup;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * Work done once when the application starts: Firebase is set up, so remote config and Firestore
 * can be used from any screen.
 */
public final class AppStartup {
    private AppStartup() {}

    public static void init(Application application) {
        FirebaseApp.initializeApp(application);
    }
}
